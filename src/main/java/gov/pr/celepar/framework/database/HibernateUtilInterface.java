package gov.pr.celepar.framework.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Esta classe define um contrato padrao para os metodos uteis 
 * no processo de abertura do Hibernate.
 * Com estes metodos voce poderá gerenciar transacoes e obter sessões
 * no Hibernate para trabalharmos diretamente com o ORM em si.
 */
public interface HibernateUtilInterface {
	// metodos para obter a sessão e fechar 
	public abstract Session currentSession() throws Exception;
	/**
	 * Returns false, without closing, while a transaction is active.
	 */
	public abstract boolean closeSession() throws Exception;
	
	// metodos para efetuar o controle de transações
	public abstract void currentTransaction() throws Exception;
	/**
	 * Must be paired with currentTransaction; only the outermost call commits.
	 */
	public abstract void commitTransaction() throws Exception;
	/**
	 * An inner call only marks the shared transaction; the outermost call performs the rollback.
	 */
	public abstract void rollbackTransaction() throws Exception;
	
	// metodos para obter dados relativos a configuração do banco
	public abstract Configuration getConfiguration();
	public abstract SessionFactory getSessionFactory();
}
