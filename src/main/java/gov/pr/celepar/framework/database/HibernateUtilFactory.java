package gov.pr.celepar.framework.database;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class HibernateUtilFactory {
	
	/**
	 * Shared by every thread and filled lazily under the class lock; holds one configuration per
	 * alias, so each alias builds its configuration only once.
	 */
	private static Map<String,HibernateUtilConfiguration> hibernateConfiguration = new HashMap<String, HibernateUtilConfiguration>();
	
	// Declaramos um ThreadLocal que ira então ser setado com as 
	// instancias de HibernateUtilInterface referentes a cada alias do tipo String
	private static ThreadLocal<Map<String,HibernateUtilInterface>> hibernateUtil = new ThreadLocal<Map<String,HibernateUtilInterface>>();

	/**
	 * Obtem a instancia da classe HibernateUtil já gerada para este thread.
	 * Caso ainda não exista será gerada e armazenada para outros usos.
	 * Esta instancia estara intimamente ligada a thread e um vez que esta seja 
	 * encerrado, todos os seus dados serao removidos.
	 * 
	 * Neste metodo trabalharemos sempre com a string em branco ("") como indentificador
	 * para o conjunto de configuracoes desejado.
	 * 
	 * @return	Instancia de HibernateUtilInterface 
	 */
	public static synchronized HibernateUtilInterface getInstance(){
		// The empty string is the alias for the default configuration.
		return getInstance("");
	}
	
	/**
	 * Obtem a instancia da classe HibernateUtil já gerada para este thread para a identificacao
	 * repassada no parametro alias.
	 * Caso ainda não exista será gerada e armazenada para outros usos.
	 * Esta instancia estara intimamente ligada a thread e um vez que esta seja 
	 * encerrado, todos os seus dados serao removidos.
	 * 
	 * O conceito aqui utilizado para mantermos multiplas configuracoes, esta baseado 
	 * no uso de um alias que ira identificar o conjunto de dados utilizados na configuracao.
	 * 
	 * @param alias		Alias respectivo as informacoes de banco
	 * @return	Instancia de HibernateUtilInterface 
	 */
	public static synchronized HibernateUtilInterface getInstance(String alias){
		// obtemos o valor atual da variavel de thread 
		Map<String,HibernateUtilInterface> mapHibernateUtil = hibernateUtil.get();
		
		// caso o objeto nao tenha sido ainda inicializado
		if(mapHibernateUtil == null) {
			// inicializamos um novo mapa do tipo String para HibernateUtilInterface
			mapHibernateUtil = new HashMap<String, HibernateUtilInterface>();
			hibernateUtil.set(mapHibernateUtil);
		}
		
		// Each thread keeps its own HibernateUtilImpl per alias, so session, transaction and
		// nesting count are never shared between threads.
		HibernateUtilInterface hibernateUtilInterface = mapHibernateUtil.get(alias); 
		if (hibernateUtilInterface == null){
			HibernateUtilConfiguration huc = hibernateConfiguration.get(alias);
			if (huc == null){
				// An alias seen for the first time creates and caches its configuration; a null
				// alias is also accepted as a HashMap key.
				huc = new HibernateUtilConfiguration(alias);
				hibernateConfiguration.put(alias, huc);
			}
			hibernateUtilInterface = new HibernateUtilImpl(huc);
			mapHibernateUtil.put(alias, hibernateUtilInterface);
		}
		
		// se o registro para o alias nao existir, criamos uma nova instancia de HibernateUtilInterface
		// e atribuimos no ThreadLocal para futuro uso nesta mesma thread
		return hibernateUtilInterface;
	}
	
	/**
	 * Fakes nested transactions by counting levels on one real transaction: count is null with no
	 * transaction, otherwise it is the number of open levels.
	 */
	private static class HibernateUtilImpl implements HibernateUtilInterface {
		//-------------------------
		// variavies internas do sistema
		//-------------------------
		//Objeto de configuração do Hibernate
		private HibernateUtilConfiguration hibernateUtilConfiguration;
		
		//-------------------------
		// Objetos do Hibernate
		//-------------------------
		//Sessão Hibernate
		private Session session;
		//Transação Hibernate
		private Transaction transaction;
		
		//-------------------------
		// controle interno
		//-------------------------
		//Variável de conctrole de níveis de transação, pois o Hibernate não suporta nested transaction 
		private Integer count;
		//Variável de controle de retorno executado somente quando houver uma transação
		private Boolean rollback;
		
		
		/**
		 * Construtor
		 * 
		 * @param hibernateUtilConfiguration configuracao do Hibernate usada para obter as sessoes
		 */
		public HibernateUtilImpl(HibernateUtilConfiguration hibernateUtilConfiguration){
			this.hibernateUtilConfiguration = hibernateUtilConfiguration;
		}
		
		public boolean closeSession() throws Exception{
			// Refuses to close while a transaction is active and returns false; callers must check
			// the result.
			if (transaction != null)
				return false;
			if (session != null){
				// A null count means no transaction is open, so pending changes are flushed here;
				// after commit or rollback the flush is skipped.
				if ((session.isOpen())&&(count == null)) // para evitar o flush desnecessário
					session.flush();
				
				// se a conexão existe ela é desconectada
				if(session.isConnected())
					session.disconnect();
				session.close();
			}
			session = null;
			return true;
		}
	
		public void commitTransaction() throws Exception{
			if(transaction == null){
				throw new Exception("Não existe transação associada a esta sessão!");
			}else{
				if (count != null) {
					count--;
				}else{
					throw new Exception("Não existe transação associada a esta sessão!");
				}
				
				//Reaizamos a operação somente quando não existem mais transações aninhadas pendentes
				if(count > 0){
					return;
				}
				// An inner level asked for rollback, so the whole transaction is rolled back even
				// though the outermost caller committed.
				if(rollback){
					transaction.rollback();
					// transaction is cleared before closeSession, because it refuses to close while a
					// transaction is set; count stays until after, which skips the flush of the
					// rolled-back changes.
					transaction = null;
					closeSession();
					count = null;
					throw new Exception("Você esperava um \"COMMIT\", mas no lugar um \"ROLLBACK\" foi executado. Verifique a execução do seu código. Provavelmente alguma transação aninhada executou um \"ROLLBACK\"mas não foi lançada excessão para a classe que a chamou tratar e executar \"ROLLBACK\" também. Lembre-se:Hibernate não suporta transações aninhadas. A classe HibernateUtil somente provê uma maneira de sempreutilizar a mesma transação.");
				}
				
				
				transaction.commit();
				count = null;
				transaction = null;
				closeSession();
			}
		}
		
		public Session currentSession() throws Exception{
			if(session == null)
				session = hibernateUtilConfiguration.getSessionFactory().openSession();
			else if(!session.isOpen())
				session = hibernateUtilConfiguration.getSessionFactory().openSession();
			// defina o modo de flush que deve ser efetuado a cada consulta para a classe referida
			session.setFlushMode(FlushMode.AUTO);
			return session;
			
		}
		
		public void currentTransaction() throws Exception{
			try {
				// se ainda não possuir uma sessão, o crie
				currentSession();
			} catch (Exception e) {
				throw new Exception("Erro ao obter sessão do Hibernate: " + e.getMessage(), e);
			}
			
			//se ja existe transacao, apenas incrementa o nivel de aninhamento
			if(transaction != null)
				count++;
			else{
				transaction = this.session.beginTransaction();
				count = 1;
				// The flag is reset on each new outermost transaction so a rollback from an
				// earlier one does not carry over.
				rollback = false;
			}
		}
		
		public Configuration getConfiguration(){
			return hibernateUtilConfiguration.getConfiguration();
		}
		
		public SessionFactory getSessionFactory(){
			return hibernateUtilConfiguration.getSessionFactory();
		}
	
		public void rollbackTransaction() throws Exception{
			if(transaction == null){
				// rollback is still true here only if a commit already rolled back; this reports
				// that case once and resets the flag.
				if(Boolean.TRUE.equals(rollback)){
					rollback = false;
					throw new Exception("\"ROLLBACK\" já executado por um commit.");
				}
				throw new Exception("Não existe transação associada a esta sessão!");
			} else {
				if (count != null) 
					count--;
				else 
					throw new Exception("Não existe transação associada a esta sessão!");
				
				// An inner rollback only marks the transaction; the real rollback happens when the
				// outermost level commits or rolls back.
				if(count > 0){
					rollback = true;
					return;
				}
	
				transaction.rollback();
				// transaction is cleared before closeSession so the session can close; count stays
				// until after, which skips the flush.
				transaction = null;
				rollback = false;
				closeSession();
				count = null;
			}
		}
	}
}
