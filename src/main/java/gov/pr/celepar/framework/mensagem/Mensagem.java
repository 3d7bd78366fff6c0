package gov.pr.celepar.framework.mensagem;

import org.apache.log4j.Logger;

/**
 * Permite o acesso às mensagens do sistema.
 * 
 * <p>
 * Disponibiliza o método static {@link #getInstance()} que deve ser utilizado pelas classes de negócio para recuperar
 * mensagens do sistema.
 * 
 * <p>
 * No método que for utilizar:<br>
 * <br>
 * para mensagens simples:
 * 
 * <pre>
 * static protected Logger logger = Logger.getLogger( );
 * ...
 * catch (Exception e){
 *     logger.error(Mensagem.getInstance().getMessage(&quot;mensagem.erro.inserir_imovel&quot;), e);
 *     return false;
 * }
 * </pre>
 * 
 * para mensagens parametrizadas:
 * 
 * <pre>
 * static protected Logger logger = Logger.getLogger( );
 * ...
 * catch (Exception e){
 *     logger.error(Mensagem.getInstance().getMessage(&quot;mensagem.erro.inserir_imovel&quot;, new String[]{idimovel, idsegurado}), e);
 *     return false;
 * }
 * </pre>
 * 
 * Para utilizar outro modelo de Classe Mensagem basta incluir no início de sua aplicação:
 * 
 * <pre>
 * Mensagem.setTipo(minhaClasse.class);
 * </pre>
 * 
 * A classe utilizada deve implementar a interface @see MensagemInterface
 */
public class Mensagem {

	private static MensagemInterface	mensagem	= null;
	private static Class					tipo		= MensagemPr.class;
	private static Logger	logger = Logger.getLogger(Mensagem.class);

	/**
	 * Define a classe de implementação de mensagens a ser utilizada pela aplicação.
	 * 
	 * @param tipo -
	 *            Classe que implementa {@link MensagemInterface}
	 * @throws Exception -
	 *             Caso a classe não implemente {@link MensagemInterface} ou não possa ser instanciada
	 */
	public static void setTipo(Class tipo) throws Exception {
		// The test instance is created only to check the type and is then discarded. A class
		// without an accessible no-argument constructor throws here, and tipo keeps its previous
		// value.
		if (!(tipo.newInstance() instanceof MensagemInterface))
			throw new Exception("Classe deve implementar interface Mensagem!");

		// This affects only the next instance created. Once getInstance has built the singleton,
		// changing tipo does not replace it.
		Mensagem.tipo = tipo;
	}

	/**
	 * Obtém instância devidamente configurada da classe Mensagem.
	 * 
	 * @return Classe Mensagem.
	 */
	public static MensagemInterface getInstance() {
		// The instance is created lazily on first use. If creation fails, mensagem stays null, the
		// next call tries again, and this call returns null.
		if (mensagem == null) {
			try {
				mensagem = (MensagemInterface) tipo.newInstance();
			} catch (Exception e) {
				logger.error("Erro ao instanciar classe de mensagens: classe deve implementar interface Mensagem!", e);
			}
		}

		return mensagem;
	}

	/**
	 * Obtém a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.<br>
	 * Método auxiliar que acessa {@link #getMessageKeyPadrao()} do singleton.
	 * 
	 * @return String com a chave da mensagem padrão
	 */
	public static String getMessageKeyPadrao() {
		// This delegates to the singleton, so it throws NullPointerException when the instance
		// could not be created.
		return getInstance().getMessageKeyPadrao();
	}

	/**
	 * Define a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.<br>
	 * Método auxiliar que acessa {@link #setMessageKeyPadrao(String)} do singleton.
	 * 
	 * @param padrao String com a chave da mensagem padrão
	 */
	public static void setMessageKeyPadrao(String padrao) {
		getInstance().setMessageKeyPadrao(padrao);
	}
}
