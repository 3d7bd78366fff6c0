/*
 * Checks HibernateUtil's per-thread session and transaction handling. currentTransaction calls
 * nest, and only the outermost commit or rollback ends the real transaction. An inner rollback
 * makes the outer commit roll back and throw, and commit or rollback with no transaction open
 * fails. A named alias gets its own configuration and session factory, apart from the default one.
 */
package gov.pr.celepar.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.hibernate.cfg.AnnotationConfiguration;
import org.junit.Before;
import org.junit.Test;

public class HibernateUtilTest {

	private PessoaDAO dao = new PessoaDAO();

	@Before
	public void limpa() throws Exception {
		HibernateUtil.currentSession().createQuery("delete from Pessoa").executeUpdate();
		HibernateUtil.closeSession();
	}

	@Test
	public void transacoesAninhadas() throws Exception {
		// Two nested currentTransaction calls: the commit at 472 only closes the inner level.
		HibernateUtil.currentTransaction();
		dao.salvar(new Pessoa("Externa", 1));
		HibernateUtil.currentTransaction();
		dao.salvar(new Pessoa("Interna", 2));
		// the inner commit only counts down, and the session stays open
		HibernateUtil.commitTransaction();
		assertFalse(HibernateUtil.closeSession());
		// The outer rollback undoes both inserts, so the table count is 0.
		HibernateUtil.rollbackTransaction();
		assertEquals(Long.valueOf(0), dao.buscarQtdLista());

		HibernateUtil.currentTransaction();
		Pessoa gravada = new Pessoa("Gravada", 3);
		dao.salvar(gravada);
		HibernateUtil.commitTransaction();
		assertEquals(Long.valueOf(1), dao.buscarQtdLista());

		HibernateUtil.currentTransaction();
		dao.salvar(new Pessoa("Externa", 1));
		// a change still pending when the commit rolls back is not flushed afterwards
		((Pessoa) HibernateUtil.currentSession().get(Pessoa.class, gravada.getId())).setNome("Alterada");
		HibernateUtil.currentTransaction();
		HibernateUtil.rollbackTransaction();
		// The outer commit sees the earlier inner rollback, rolls everything back and throws with
		// "ROLLBACK" in its message.
		try {
			HibernateUtil.commitTransaction();
			fail("an inner rollback makes the outer commit roll back");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("ROLLBACK"));
		}
		// Neither the new "Externa" row nor the pending rename of "Gravada" reached the database.
		assertEquals(Long.valueOf(1), dao.buscarQtdLista());
		assertEquals("Gravada", dao.obter(gravada.getId()).getNome());
		try {
			// The failed commit left no transaction open, so this rollback fails too; its message
			// mentions commit.
			HibernateUtil.rollbackTransaction();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("commit"));
		}
	}

	@Test
	public void commitOuRollbackSemTransacao() throws Exception {
		// Both calls fail when no transaction was opened. closeSession then returns true, whereas
		// at 473 it returned false while a transaction was pending.
		try {
			HibernateUtil.commitTransaction();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("N"));
		}
		try {
			HibernateUtil.rollbackTransaction();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("N"));
		}
		assertTrue(HibernateUtil.closeSession());
	}

	@Test
	public void aliasUsaSeuProprioArquivo() throws Exception {
		// The "outro" alias reads its own configuration, so its row is counted through outro but
		// not through the default dao.
		PessoaDAO outro = new PessoaDAO("outro");
		HibernateUtil.currentTransaction("outro");
		outro.salvar(new Pessoa("No outro banco", 5));
		HibernateUtil.commitTransaction("outro");
		assertEquals(Long.valueOf(1), outro.buscarQtdLista());
		assertEquals(Long.valueOf(0), dao.buscarQtdLista());
		// <mapping class> needs the annotation configuration, reached after the MappingException
		assertTrue(HibernateUtil.getConfiguration() instanceof AnnotationConfiguration);
		// Each alias gets its own session factory instance.
		assertTrue(HibernateUtilFactory.getInstance("outro").getSessionFactory() != HibernateUtil.getSessionFactory());
	}
}
