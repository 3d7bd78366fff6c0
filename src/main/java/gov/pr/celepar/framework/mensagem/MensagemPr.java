package gov.pr.celepar.framework.mensagem;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.apache.struts.util.MessageResources;

/**
 * Implementação da Classe Mensagem para o formato PR (com arquivos .Properties).
 * 
 * Este interface implementa o acesso a informações do objeto MessageResources, incluído na aplicação através de
 * arquivos Properties.
 * <p>
 * Por padrão são lidos os arquivos gov.pr.celepar.util.properties.ApplicationResources e, para chaves não encontradas,
 * gov.pr.celepar.framework.util.properties.FrameworkApplicationResources. Outro arquivo da aplicação pode ser
 * informado através de {@link #setResource(Object)}.
 * <p>
 * Configurado desta forma a aplicação já pode acesso ás mensagens através da chamada aos métodos
 * <code>getInstance().getMessage(key)</code> da classe Mensagem
 * 
 * @see Mensagem
 */
public class MensagemPr implements MensagemInterface {

	private MessageResources		messageResources;
	private MessageResources		frameworkMessageResources;
	private String					properties	= "gov.pr.celepar.util.properties.ApplicationResources";
	private String					frameworkProperties	= "gov.pr.celepar.framework.util.properties.FrameworkApplicationResources";
	private String					padrao		= "mensagem.padrao";
	private static Logger	logger	= Logger.getLogger(MensagemPr.class);

	/**
	 * Atribui nome do arquivo referente à questão de properties.
	 * 
	 * @param properties -
	 *            Nome do arquivo Properties (String)
	 * @throws Exception
	 */
	public void setResource(Object properties) throws Exception {
		// The name is stored before loading. If loading fails, later lazy loads in getMessage
		// still use this new name.
		this.properties = ( String ) properties;
		try {
			messageResources = MessageResources.getMessageResources(this.properties);
			// With returnNull set, a missing key comes back as null instead of placeholder text.
			// The null checks in getMessage depend on this.
			messageResources.setReturnNull(true);
		} catch (Exception e) {
			// The resources are cleared so the next getMessage tries to load them again.
			messageResources = null;
			throw e;
		}
	}

	/**
	 * Recupera a mensagem relativa desejada.
	 * 
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key) {
		String msg = null;

		// The application file loads on first use. If it fails, "" is returned and the load is
		// retried on the next call.
		if (messageResources == null) {
			try {
				messageResources = MessageResources.getMessageResources(properties);
				messageResources.setReturnNull(true);
			} catch (Exception e) {
				logger.error("N\u00e3o foi poss\u00edvel acessar arquivo de properties.", e);
				messageResources = null;
				return "";
			}
		}

		msg = messageResources.getMessage(key);
		
		// Lookup order is the application file, then the framework file, then the message under
		// padrao.
		if (msg == null) {
			if (frameworkMessageResources == null) {
				try {
					frameworkMessageResources = MessageResources.getMessageResources(frameworkProperties);
					frameworkMessageResources.setReturnNull(true);
				} catch (Exception e) {
					logger.error("N\u00e3o foi poss\u00edvel acessar arquivo de framework properties.", e);
					// A framework file that cannot be loaded does not stop the lookup. The load is
					// retried on the next missing key.
					frameworkMessageResources = null;
				}
			}
			if(frameworkMessageResources != null){
				msg = frameworkMessageResources.getMessage(key);
			}
			// The guard ends the recursion. When padrao itself is missing, the nested call skips
			// this branch and returns "". The comparison ignores case.
			if (msg == null && !key.equalsIgnoreCase(padrao))
				msg = getMessage(padrao);
		}

		return (msg == null ? "" : msg);
	}

	/**
	 * Recupera a mensagem relativa desejada.
	 * 
	 * @see java.text.MessageFormat#format
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @param args -
	 *            Parâmetros utilizados para seguimentos dinâmicos da mensagem.
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key, String[] args) {
		String msg = getMessage(key);

		// The empty result for a missing message is returned unformatted.
		if (msg.equals(""))
			return msg;

		MessageFormat mf = new MessageFormat(msg);
		msg = mf.format(args);

		return (msg != null ? msg : "");
	}

	/**
	 * Obtém a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.
	 * 
	 * @return String com a chave da mensagem padrão
	 */
	public String getMessageKeyPadrao() {
		return padrao;
	}

	/**
	 * Define a chave da mensagem padrão a ser recuperada quando a chave não for encontrada.
	 * 
	 * @param padrao String com a chave da mensagem padrão
	 */
	public void setMessageKeyPadrao(String padrao) {
		this.padrao = padrao;
	}
}
