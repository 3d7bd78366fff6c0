/*
 * Starts QueueListener from a mock servlet context whose init parameter lists listener classes per
 * queue. It then sends ten messages through JNDI and checks that the listener instances share
 * them, and that nothing consumes new messages after contextDestroyed. Each Ouvinte keeps its own
 * counter in a static map, so the map size tells how many instances were built and the sum tells
 * how many messages arrived.
 */
package gov.pr.celepar.framework.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class QueueListenerTest {

	/** Each instance counts the messages it received. */
	public static class Ouvinte implements MessageListener {
		/**
		 * A concurrent map, because onMessage runs on JMS delivery threads while the test thread
		 * reads the totals.
		 */
		static final Map<Ouvinte, AtomicInteger> RECEBIDAS = new ConcurrentHashMap<Ouvinte, AtomicInteger>();

		public Ouvinte() {
			RECEBIDAS.put(this, new AtomicInteger());
		}

		public void onMessage(Message message) {
			RECEBIDAS.get(this).incrementAndGet();
		}
	}

	private static int total() {
		int total = 0;
		for (AtomicInteger n : Ouvinte.RECEBIDAS.values())
			total += n.get();
		return total;
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, and then returns even if fewer messages
	 * arrived; the assertion that follows reports any shortfall.
	 */
	private static void espera(int total) throws InterruptedException {
		for (int i = 0; i < 100 && total() < total; i++)
			Thread.sleep(50);
	}

	@Test
	public void ouvintesRecebemDaFilaAteODestroy() throws Exception {
		MockServletContext contexto = new MockServletContext();
		// "@2" asks for two instances for filaTeste. The entries for gov.pr.NaoExiste and
		// filaInexistente add none, so the map size ends at 2.
		contexto.addInitParameter("gov.pr.celepar.framework.jms.queue.config", "filaTeste=" + Ouvinte.class.getName()
				+ "@2;gov.pr.NaoExiste@3\nfilaInexistente=" + Ouvinte.class.getName() + "\n");
		QueueListener listener = new QueueListener();
		listener.contextInitialized(new ServletContextEvent(contexto));
		// the unknown class and the unknown queue are skipped
		assertEquals(2, Ouvinte.RECEBIDAS.size());

		InitialContext ctx = new InitialContext();
		QueueConnection con = ((QueueConnectionFactory) ctx.lookup("ConnectionFactory")).createQueueConnection();
		QueueSession sessao = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue fila = (Queue) ctx.lookup("filaTeste");
		for (int i = 0; i < 10; i++)
			sessao.createSender(fila).send(sessao.createTextMessage("m" + i));
		espera(10);
		assertEquals(10, total());
		// Every instance received at least one message, so the ten were spread over the instances
		// rather than taken by a single one.
		for (AtomicInteger n : Ouvinte.RECEBIDAS.values())
			assertTrue(n.get() > 0);

		// After destroy, the listeners must stop: the message sent next stays unconsumed for 300
		// ms, and the total is still 10.
		listener.contextDestroyed(new ServletContextEvent(contexto));
		sessao.createSender(fila).send(sessao.createTextMessage("depois"));
		Thread.sleep(300);
		assertEquals(10, total());
		// A receiver only gets messages once the connection is started. Receiving "depois" here
		// proves that the message stayed in the queue.
		con.start();
		assertEquals("depois", ((TextMessage) sessao.createReceiver(fila).receive(2000)).getText());
		con.close();
	}
}
