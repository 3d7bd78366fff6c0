package gov.pr.celepar.framework.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Static facade that delegates to the default or aliased instance from HibernateUtilFactory.
 */
public class HibernateUtil {

	static {
		// Touches the default instance when the class loads, so configuration errors appear at
		// first use of HibernateUtil.
		HibernateUtilFactory.getInstance();
	}

	/**
	 * Obtem a sessao corrente
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Session currentSession() throws Exception {
		return HibernateUtilFactory.getInstance().currentSession();
	}

	/**
	 * Obtem a sessao corrente
	 * 
	 * @param alias
	 * @return
	 * @throws Exception
	 */
	public static Session currentSession(String alias) throws Exception {
		return HibernateUtilFactory.getInstance(alias).currentSession();
	}

	/**
	 * Encerra a sessao corrente
	 * 
	 * @return
	 * @throws Exception
	 */
	public static boolean closeSession() throws Exception {
		// Closes the default configuration's session only. Aliased sessions need
		// closeSession(alias).
		return HibernateUtilFactory.getInstance().closeSession();
		}
	
	/**
	 * Encerrar uma sessão com base em um identificador (configuração para o Hibernate)
	 * 
	 * @return
	 * @throws Exception
	 */
	public static boolean closeSession(String alias) throws Exception {
		return HibernateUtilFactory.getInstance(alias).closeSession();
	}

	/**
	 * Inicia uma Transacao com base no banco
	 * 
	 * @throws Exception
	 */
	public static void currentTransaction() throws Exception {
		// Works on the default configuration. The alias overloads are needed for other databases.
		HibernateUtilFactory.getInstance().currentTransaction();
	}

	/**
	 * Inicia uma Transacao com base na configuracao do banco
	 * 
	 * @param alias
	 * @throws Exception
	 */
	public static void currentTransaction(String alias) throws Exception {
		HibernateUtilFactory.getInstance(alias).currentTransaction();
	}

	/**
	 * Efetiva a Transacao atual
	 * 
	 * @throws Exception
	 */
	public static void commitTransaction() throws Exception {
		HibernateUtilFactory.getInstance().commitTransaction();
	}

	/**
	 * Efetiva a Transacao atual
	 * 
	 * @param alias
	 * @throws Exception
	 */
	public static void commitTransaction(String alias) throws Exception {
		HibernateUtilFactory.getInstance(alias).commitTransaction();
	}

	/**
	 * Realiza o Rollback na Transacao atual
	 * 
	 * @throws Exception
	 */
	public static void rollbackTransaction() throws Exception {
		HibernateUtilFactory.getInstance().rollbackTransaction();
	}
 
	/**
	 * Realiza o Rollback na Transacao atual
	 * 
	 * @param alias
	 * @throws Exception
	 */
	public static void rollbackTransaction(String alias) throws Exception {
		HibernateUtilFactory.getInstance(alias).rollbackTransaction();
	}

	/**
	 * Obtem a Configuracao do Hibernate
	 * 
	 * @return
	 */
	public static Configuration getConfiguration() {
		return HibernateUtilFactory.getInstance().getConfiguration();
	}

	/**
	 * Obtem a fabrica de sessoes do Hibernate
	 * 
	 * @return
	 */
	public static SessionFactory getSessionFactory() {
		return HibernateUtilFactory.getInstance().getSessionFactory();
	}
}
