/*
 * Test entity used by the DAO, HibernateUtil and report tests: a generated id, a required unique
 * name and an optional age.
 */
package gov.pr.celepar.framework.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class Pessoa {

	private Long id;
	private String nome;
	private Integer idade;

	public Pessoa() {
	}

	public Pessoa(String nome, Integer idade) {
		this.nome = nome;
		this.idade = idade;
	}

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * These two constraints are what make the DAO tests fail as expected: a duplicate name
	 * violates the unique constraint, and a null name gives a PropertyValueException.
	 */
	@Column(nullable = false, unique = true)
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getIdade() {
		return idade;
	}

	public void setIdade(Integer idade) {
		this.idade = idade;
	}

	/**
	 * Kept out of the mapping even though it looks like a property getter.
	 */
	@Transient
	public String getDescricao() {
		return nome + " (" + idade + ")";
	}
}
