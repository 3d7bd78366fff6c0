/*
 * Logs the text of each JMS message it receives, tagged with a number each instance takes from a
 * static counter, so the log shows which instance handled it.
 */
package gov.pr.celepar.exemplo;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

/** Started by the framework's QueueListener (see web.xml); logs each text it receives. */
public class MensagemListener implements MessageListener {

	private static Logger logger = Logger.getLogger(MensagemListener.class);
	private static int instancias = 0;
	private final int numero = ++instancias;

	public void onMessage(Message message) {
		try {
			// A non-text message fails the cast and is logged as an error.
			logger.info("Listener " + numero + " recebeu: " + ((TextMessage) message).getText());
		} catch (Exception e) {
			logger.error("Mensagem ilegivel", e);
		}
	}
}
