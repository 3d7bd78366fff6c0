package gov.pr.celepar.framework.exception;

import gov.pr.celepar.framework.mensagem.Mensagem;

/**
 * Excecao de negocio da aplicacao. Sua mensagem e o texto que {@link Mensagem} da para a chave e
 * os parametros informados, de forma que a pagina possa apresenta-la.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param codigo codigo do erro dado pelos DAOs (1 para erros gerais, 2 para violacao de
	 *            restricao); nada o le ainda, por isso nao e guardado.
	 */
	public ApplicationException(String chave, String[] parametros, Throwable causaRaiz, int codigo) {
		// The key is resolved when the exception is built, so getMessage returns the finished text
		// with the parameters filled in.
		super(Mensagem.getInstance().getMessage(chave, parametros), causaRaiz);
	}

	/**
	 * Obtem a excecao que originou este erro, ou null quando nao houver.
	 */
	public Throwable getCausaRaiz() {
		// The same value as getCause.
		return getCause();
	}
}
