/*
 * Switches Mensagem to the database-backed MensagemBD and stores three texts through
 * HibernateUtil's session. It checks lookups with and without arguments and the empty result for
 * unknown keys. It also checks that lookups keep working after a DAO closes the thread's session,
 * and after another thread has used the same instance.
 */
package gov.pr.celepar.framework.mensagem;

import static org.junit.Assert.assertEquals;
import gov.pr.celepar.framework.database.HibernateUtil;
import gov.pr.celepar.framework.database.MensagemTexto;
import gov.pr.celepar.framework.database.PessoaDAO;

import org.hibernate.Session;
import org.junit.Test;

public class MensagemBDTest {

	@Test
	public void mensagensDoBanco() throws Exception {
		// Chosen before getInstance, so the instance under test reads from the database.
		Mensagem.setTipo(MensagemBD.class);
		Session s = HibernateUtil.currentSession();
		s.save(new MensagemTexto("1", "Mensagem padrao do banco."));
		s.save(new MensagemTexto("saudacao", "Ola {0}, voce tem {1} avisos."));
		// A key with an apostrophe checks that a quote in the key reaches the lookup intact.
		s.save(new MensagemTexto("d'agua", "Com aspas."));
		HibernateUtil.closeSession();

		MensagemInterface msg = Mensagem.getInstance();
		assertEquals("Ola Ana, voce tem 3 avisos.", msg.getMessage("saudacao", new String[] { "Ana", "3" }));
		assertEquals("Com aspas.", msg.getMessage("d'agua"));
		// A missing key gives "" whether or not arguments are passed.
		assertEquals("", msg.getMessage("nao.existe"));
		assertEquals("", msg.getMessage("nao.existe", new String[] { "x" }));

		// a DAO call closes the thread's session; the messages still come
		new PessoaDAO().buscarQtdLista();
		assertEquals("Com aspas.", msg.getMessage("d'agua"));

		// each thread reads through its own session: here, one that sees its uncommitted row
		HibernateUtil.closeSession();
		// The other thread uses the shared instance first. This thread's lookup at 766 can see the
		// uncommitted row only if it goes through this thread's own session.
		final MensagemInterface compartilhada = msg;
		Thread outra = new Thread() {
			public void run() {
				compartilhada.getMessage("d'agua");
			}
		};
		outra.start();
		outra.join();
		HibernateUtil.currentTransaction();
		HibernateUtil.currentSession().save(new MensagemTexto("nova", "Ainda nao gravada."));
		assertEquals("Ainda nao gravada.", msg.getMessage("nova"));
		// Rolled back, so "nova" never stays in the table.
		HibernateUtil.rollbackTransaction();
	}
}
