/*
 * Test entity for the messages that MensagemBDTest saves and MensagemBD reads back. The key is
 * kept in codigo, the identifier, and the text in mensagem, which may hold placeholders such as
 * {0}.
 */
package gov.pr.celepar.framework.database;

import javax.persistence.Entity;
import javax.persistence.Id;

/** The table MensagemBD reads by default: entity "Mensagem" with codigo and mensagem. */
@Entity(name = "Mensagem")
public class MensagemTexto {

	private String codigo;
	private String mensagem;

	public MensagemTexto() {
	}

	public MensagemTexto(String codigo, String mensagem) {
		this.codigo = codigo;
		this.mensagem = mensagem;
	}

	@Id
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
