/*
 * Checks the resource-file lookup that Mensagem.getInstance returns here. A key is looked up in
 * the application file, then in the framework's own file, and otherwise gets the text of the
 * default key.
 */
package gov.pr.celepar.framework.mensagem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MensagemPrTest {

	@Test
	public void mensagensDaAplicacaoDoFrameworkEPadrao() {
		MensagemInterface msg = Mensagem.getInstance();
		assertEquals("Texto da aplicacao.", msg.getMessage("teste.simples"));
		assertEquals("Ola Ana, voce tem 3 avisos.", msg.getMessage("teste.saudacao", new String[] { "Ana", "3" }));
		// not in the application file: the framework's own file answers
		assertEquals("Erro ao listar Pessoa.", msg.getMessage("mensagem.erro.genericDAO.listar", new String[] { "Pessoa" }));
		// nowhere: the default key's text
		assertEquals("Mensagem padrao da aplicacao.", msg.getMessage("chave.inexistente"));
		// The default key, whose text answered "chave.inexistente" above.
		assertEquals("mensagem.padrao", Mensagem.getMessageKeyPadrao());
	}

	@Test
	public void padraoAusenteDaVazio() throws Exception {
		MensagemPr msg = new MensagemPr();
		// With a default key that exists nowhere, a missing key gives "", with or without
		// arguments.
		msg.setMessageKeyPadrao("padrao.que.nao.existe");
		assertEquals("", msg.getMessage("chave.inexistente"));
		assertEquals("", msg.getMessage("chave.inexistente", new String[] { "x" }));
		// another application file, falling back to the framework's
		msg.setResource("gov.pr.celepar.framework.util.properties.FrameworkApplicationResources");
		assertEquals("Erro ao obter Carro.", msg.getMessage("mensagem.erro.genericDAO.obter", new String[] { "Carro" }));
	}
}
