package gov.pr.celepar.framework.mensagem;

/**
 * Interface centralizadora da obtenção de mensagens armazenadas em resources do sistema (properties).
 * 
 * <p>
 * As mensagens armazenadas no sistema podem ser acessadas através da classe pré-configuração: {@link Mensagem}.
 * <p>
 * Isto permite centralizar o acesso de aplicações a <i>Resources</i>, possibilitando que o tipo de recuperação de
 * mensagens seja configurada de acordo com diversos padrões: PR, banco de dados, etc.
 * <p>
 * As implementações deste interface devem ser feitas de acordo com o tipo de armazenamento de mensagens da aplicação.
 * <p>
 * Um Singleton da classe que implementa esta interface pode ser obtida através da classe: {@link Mensagem}.
 * 
 * @see Mensagem
 */
public interface MensagemInterface {

	/**
	 * Atribui o recurso de origem das mensagens.
	 * 
	 * @param properties -
	 *            Container Properties. Exemplo para banco de dados: objeto Session
	 * @throws Exception
	 */
	public void setResource(Object properties) throws Exception;

	/**
	 * Recupera a mensagem relativa desejada.
	 * 
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key);

	/**
	 * Recupera a mensagem relativa desejada.
	 * 
	 * @see java.text.MessageFormat For formatting options involved with the parameters.
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @param args -
	 *            Parâmetros utilizados para seguimentos dinâmicos da mensagem.
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key, String[] args);
	
	
	/**
	 * Define a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.
	 * 
	 * @param keyPadrao String com a chave da mensagem padrão
	 */
	public void setMessageKeyPadrao(String keyPadrao);
	
	/**
	 * Obtém a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.
	 * 
	 * @return String com a chave da mensagem padrão
	 */
	public String getMessageKeyPadrao();
	
	
}
