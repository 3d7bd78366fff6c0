/*
 * JPA entity holding a person's name and city with a generated Long id; annotating the getter
 * makes JPA use property access.
 */
package gov.pr.celepar.exemplo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** The example's one entity. */
@Entity
public class Pessoa {

	private Long id;
	private String nome;
	private String cidade;

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	/**
	 * A null id marks a record not yet saved; ExemploAction uses that to choose insert or update.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
}
