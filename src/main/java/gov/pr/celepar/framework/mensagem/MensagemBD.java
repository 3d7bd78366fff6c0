package gov.pr.celepar.framework.mensagem;

import gov.pr.celepar.framework.database.HibernateUtil;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Implementação da Classe Mensagem com mensagens armazenadas no banco de dados.
 * 
 * Obtém mensagens do banco de dados através da classe (tabela) Mensagem, sendo que esta deve possuir os seguintes
 * atributos para mapear a origem das mensagens:
 * <ul>
 * <li><b>Codigo:</b> identificador único da mensagem;
 * <li><b>Mensagem:</b> Texto da mensagem, suportando parâmetros que serão alterados dinamicamente.
 * </ul>
 * 
 * Os nomes da classe e dos atributos podem ser alterados através de {@link #setClasse(String)},
 * {@link #setId(String)} e {@link #setValor(String)}.<br>
 * 
 * <b>Observação importante:</b>
 * A chave padrão ({@link #setMessageKeyPadrao(String)}) traz o código da mensagem a ser trazida caso a consulta pela
 * chave procurada falhe.
 * 
 * @see Mensagem
 */
public class MensagemBD implements MensagemInterface {

	/**
	 * classe, id and valor are joined into the HQL text as the entity and property names. They
	 * must be names known to the Hibernate mapping.
	 */
	private String	classe	= "Mensagem";
	private String	id		= "codigo";
	private String	valor	= "mensagem";
	private Session	session	= null;
	/**
	 * This is the code of the message used when the query by the requested key throws a
	 * HibernateException.
	 */
	private String  padrao 	= "1";
	private static Logger	logger	= Logger.getLogger(MensagemBD.class);

	/**
	 * Atribui a session ao objeto Mensagem.
	 * 
	 * @param properties -
	 *            Objeto Session
	 * @throws Exception
	 */
	public void setResource(Object properties) throws Exception {
		// Any object other than a Hibernate Session fails here with ClassCastException.
		this.session = ( Session ) properties;
	}

	/**
	 * Recupera a mensagem relativa desejada. Indica como mensagem não encontrada o valor padrão ""
	 * 
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key) {
		String msg = null;
		try {
			// When no open session was supplied, this thread's current one is taken for this call
			// only, so a shared instance never hands one thread's session to another.
			Session session = this.session;
			if (session == null || !session.isOpen())
				session = HibernateUtil.currentSession();
			try {
				// uniqueResult gives null when no row matches, and that becomes "". It throws
				// NonUniqueResultException, a HibernateException, when several rows match.
				msg = ( String ) session.createQuery(
						"select t." + valor + " from " + classe + " t where t." + id + " = '" + escapar(key) + "'").uniqueResult();
			} catch (HibernateException ee) {
				// A key that is merely absent never reaches this branch. Only a failing query for
				// the key falls back to the padrao code.
				msg = ( String ) session.createQuery(
						"select t." + valor + " from " + classe + " t where t." + id + " = '" + padrao + "'").uniqueResult();
			}
		} catch (Exception e) {
			// Any other failure, including one in the fallback query, is logged and yields "". The
			// method never returns null.
			logger.error("Erro ao recuperar mensagem do Sistema atrav\u00e9s de chamada do Hibernate.", e);
			return "";
		}

		return (msg != null ? msg : "");
	}

	/**
	 * Escapa aspas simples para uso do texto como literal na consulta.
	 */
	private static String escapar(String texto) {
		// Quotes are doubled so the key stays inside the HQL literal, e.g. d'agua becomes d''agua.
		// String.valueOf turns a null key into the text "null" instead of throwing.
		return String.valueOf(texto).replace("'", "''");
	}

	/**
	 * Recupera a mensagem relativa desejada. Indica como mensagem não encontrada ou vazia o valor padrão "".
	 * 
	 * @see java.text.MessageFormat For formatting options involved with the parameters.
	 * @param key -
	 *            Chave de mensagem a ser recuperada
	 * @param args -
	 *            Parâmetros utilizados para seguimentos dinâmicos da mensagem.
	 * @return Uma String com a mensagem parametrizada.
	 */
	public String getMessage(String key, String[] args) {
		String msg = getMessage(key);

		// getMessage(key) never returns null, so this check is safe. An empty text skips
		// formatting.
		if (msg.equals("")) {
			return msg;
		}

		// The stored text is read as a MessageFormat pattern. For example, "Imovel {0} de {1}"
		// with {"10", "20"} gives "Imovel 10 de 20". A malformed pattern throws
		// IllegalArgumentException, which is not caught here.
		MessageFormat mf = new MessageFormat(msg);
		msg = mf.format(args);
		return (msg != null ? msg : "");
	}

	/**
	 * Obtém nome da classe (tabela) de acesso à Mensagens.
	 * 
	 * @return Nome da classe (tabela) de acesso à Mensagens.
	 */
	public String getClasse() {
		return classe;
	}

	/**
	 * Define nome da classe (tabela) de acesso à Mensagens.
	 * 
	 * @param classe -
	 *            Nome da classe (tabela) de acesso à Mensagens
	 */
	public void setClasse(String classe) {
		this.classe = classe;
	}

	/**
	 * Obtém atributo de identificação do texto do sistema.
	 * 
	 * @return nome do atributo de Id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Define atributo de identificação do texto do sistema.
	 * 
	 * @param id -
	 *            nome do atributo de Id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Obtém atributo de recuperação do texto do sistema.
	 * 
	 * @return nome do atributo de Valor.
	 */
	public String getValor() {
		return valor;
	}

	/**
	 * Define atributo de recuperação do texto do sistema.
	 * 
	 * @param valor -
	 *            nome do atributo de Valor.
	 */
	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * Obtém a chave da mensagem padrão a ser recuperada quando a consulta pela chave falhar.
	 * 
	 * @return String com a chave da mensagem padrão
	 */
	public String getMessageKeyPadrao() {
		return padrao;
	}

	/**
	 * Define a chave da mensagem padrão a ser recuperada quando a consulta pela chave falhar.
	 * 
	 * @param padrao String com a chave da mensagem padrão
	 */
	public void setMessageKeyPadrao(String padrao) {
		this.padrao = padrao;
	}
}
