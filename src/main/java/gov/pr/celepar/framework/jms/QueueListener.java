/*
 * Starts JMS queue consumers when the web application starts and closes them when it stops.
 * contextInitialized reads an init parameter as properties text, where each key is a JNDI queue
 * name and each value is a semicolon-separated list of class@count entries. Each entry yields that
 * many listener instances, each on its own connection, session and receiver, all kept in three
 * lists. contextDestroyed walks those lists, closing receivers, then sessions, then connections,
 * then the JNDI context.
 */
package gov.pr.celepar.framework.jms;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Esta classe faz inicializacoes para determinar as filas  que serão consumidas pelo servidor.
 * Qualquer servidor pode inicializar quantas filas quiser, para isso basta definir
 * uma entrada web.xml indicando as filas que serão criadas separadas por ENTER.
 */
public class QueueListener implements ServletContextListener {
	/**
	 * Example value: "queue/A=pkg.ListenerA@3;pkg.ListenerB" starts three ListenerA and one
	 * ListenerB on queue/A.
	 */
	private static final String MENSAGEM_LISTENER_PARAM = "gov.pr.celepar.framework.jms.queue.config";
	private static Logger logger = Logger.getLogger(QueueListener.class);

	private InitialContext iniCtx = null;
	private QueueConnectionFactory qcf = null;
	/**
	 * The connection is added right after creation, so it is still closed at shutdown if creating
	 * its session or receiver throws.
	 */
	private List<QueueConnection> listConn = new LinkedList<QueueConnection>();
	private List<QueueSession> listSession = new LinkedList<QueueSession>();
	private List<QueueReceiver> listReceiver = new LinkedList<QueueReceiver>();

	public void contextInitialized(ServletContextEvent contextEvent) {
		logger.info("Inicializando Contexto.");

		String valor = contextEvent.getServletContext().getInitParameter(MENSAGEM_LISTENER_PARAM);

		// Without the parameter no queue is consumed and all lists stay empty.
		if (valor == null)
			return;

		try {
			Properties prop = new Properties();
			try {
				prop.load(new ByteArrayInputStream(valor.getBytes()));
			} catch (Exception e) {
				logger.error("Erro ao carregar as propriedades: " + e);
				return;
			}

			iniCtx = new InitialContext();

			// One factory serves every configured queue.
			qcf = (QueueConnectionFactory) iniCtx.lookup("ConnectionFactory");

			for (Object obj : prop.keySet()) {
				String key = (String) obj;
				String[] values = prop.getProperty(key).split(";");

				Queue queue = null;
				try {
					// A failed lookup skips only this queue; the others are still loaded.
					queue = (Queue) iniCtx.lookup(key);
				} catch (Exception e) {
					logger.error("Erro ao procurar a fila '" + key + "': " + e);
					continue;
				}

				for (String value : values) {
					// "pkg.L@3" gives count 3, "pkg.L" gives 1, and "pkg.L@x" fails to parse and
					// keeps 1.
					String [] partes = value.split("@");
					String listenerClass = partes[0].trim();
					int qtde = 1; 
					
					if (partes.length > 1){
						try{
							qtde = Integer.parseInt(partes[1].trim());
						}catch(Exception e){
							// quantidade invalida: mantem a quantidade padrao
						}
					}
					
					for (int i = 0; i < qtde; i++) {
						MessageListener listener = null;
						try {
							// The class needs a public no-argument constructor; on failure the
							// remaining copies of this class are skipped, but later entries still
							// load.
							listener = (MessageListener) Class.forName(listenerClass).newInstance();
						} catch (Exception e) {
							logger.error("["+ key + "] Erro ao instanciar um objeto da classe '" + listenerClass + "': " + e);
							break;
						}
						
						QueueConnection qConn = qcf.createQueueConnection();
						listConn.add(qConn);
						// A non-transacted session with AUTO_ACKNOWLEDGE acknowledges each message
						// once onMessage returns.
						QueueSession qSession = qConn.createQueueSession(false,javax.jms.Session.AUTO_ACKNOWLEDGE);
						QueueReceiver qReceiver = qSession.createReceiver(queue);
						qReceiver.setMessageListener(listener);
						// Delivery starts only after the listener is attached.
						qConn.start();
						
						listSession.add(qSession);
						listReceiver.add(qReceiver);
						
						logger.info("["+ key + "] Listener '" + listenerClass + "' carregado com sucesso.");
					}
				}
			}
		} catch (Exception e) {
			// Any other error stops further loading; listeners already started keep running until
			// contextDestroyed.
			logger.error("Erro a carregar os listeners do JBossMQ: " + e);
			return;
		}
	}

	public void contextDestroyed(ServletContextEvent contextEvent) {
		logger.info("Destroindo Contexto.");

		logger.info("Fechando todos os receivers.");
		// Each close has its own try, so one failure does not stop the rest.
		for (QueueReceiver qReceiver : listReceiver) {
			try {
				qReceiver.close();
			} catch (Exception e) {
				logger.error("Ocorreu um erro ao fechar o receiver: " + e);
			}
		}
		
		logger.info("Fechando todas as sessoes.");
		for (QueueSession qSession : listSession) {
			try {
				qSession.close();
			} catch (Exception e) {
				logger.error("Ocorreu um erro ao fechar a sessao: " + e);
			}
		}
		
		logger.info("Fechando todas as conexoes.");
		for (QueueConnection qConn : listConn) {
			try {
				qConn.close();
			} catch (Exception e) {
				logger.error("Ocorreu um erro ao fechar a conexao: " + e);
			}
		}

		logger.info("Fechando o contexto inicial.");

		try {
			if (iniCtx != null)
				iniCtx.close();
		} catch (Exception e) {
			logger.error("Ocorreu um erro ao fechar o contexto inicial: " + e);
		}
	}
}
