/*
 * Checks GenericHibernateDAO through PessoaDAO against the configured database. It covers saving,
 * changing, deleting and loading inside explicit transactions; query-by-example listing with
 * ordering and paging; counting and existence checks; and failures surfacing as
 * ApplicationException with a root cause and a message naming the entity. Before each test, limpa
 * empties the Pessoa table and closes the thread's session, so counts start at zero and no loaded
 * entity carries over.
 */
package gov.pr.celepar.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.pr.celepar.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.PropertyValueException;
import org.hibernate.exception.ConstraintViolationException;
import org.junit.Before;
import org.junit.Test;

public class GenericHibernateDAOTest {

	private PessoaDAO dao = new PessoaDAO();

	@Before
	public void limpa() throws Exception {
		HibernateUtil.currentSession().createQuery("delete from Pessoa").executeUpdate();
		HibernateUtil.closeSession();
	}

	/**
	 * Turns a result into its names in iteration order, so an ordering check compares a single
	 * string.
	 */
	private static List<String> nomes(Collection<Pessoa> pessoas) {
		List<String> nomes = new ArrayList<String>();
		for (Pessoa p : pessoas) {
			nomes.add(p.getNome());
		}
		return nomes;
	}

	@Test
	public void salvaAlteraExcluiEObtemEmTransacao() throws Exception {
		Pessoa p = new Pessoa("Maria", 30);
		HibernateUtil.currentTransaction();
		dao.salvar(p);
		HibernateUtil.commitTransaction();

		// Read back after the commit, so the row comes from the database and not only from the
		// save call.
		Pessoa lida = dao.obter(p.getId());
		assertEquals("Maria", lida.getNome());

		lida.setNome("Maria Clara");
		HibernateUtil.currentTransaction();
		dao.alterar(lida);
		HibernateUtil.commitTransaction();
		assertEquals("Maria Clara", dao.obter(p.getId()).getNome());

		HibernateUtil.currentTransaction();
		dao.excluir(lida);
		HibernateUtil.commitTransaction();
		assertNull(dao.obter(p.getId()));
	}

	@Test
	public void listaPorExemploOrdenaEPagina() throws Exception {
		// Five people: three aged 30 (jose, Ana, Bruno), and three whose names start with "jo"
		// when case is ignored (Joao, jose, Joana).
		for (Object[] d : new Object[][] { { "Joao", 40 }, { "jose", 30 }, { "Ana", 30 }, { "Joana", 20 }, { "Bruno", 30 } }) {
			dao.salvar(new Pessoa((String) d[0], (Integer) d[1]));
		}
		assertEquals(5, dao.listar().size());
		// strings by case-insensitive prefix, other properties by equality, nulls ignored
		assertEquals(3, dao.listar(new Pessoa("JO", null)).size());
		// Both properties must match: of the "jo" names, only jose is 30.
		assertEquals(1, dao.listar(new Pessoa("jo", 30)).size());
		// The null name adds no condition, so only the age filters.
		assertEquals(3, dao.listar(new Pessoa(null, 30)).size());

		String[] ordem = { "idade", GenericHibernateDAO.ORDEM_DESC, "nome", GenericHibernateDAO.ORDEM_ASC };
		// Pairs of property and direction: age descending puts Joao (40) first and Joana (20)
		// last, and name ascending orders the three people aged 30.
		assertEquals("[Joao, Ana, Bruno, jose, Joana]", nomes(dao.listar(ordem)).toString());
		// pages start at 1
		assertEquals("[Bruno, jose]", nomes(dao.listar(null, ordem, 2, 2)).toString());
		// The third argument is the page size and the fourth the page: with two per page, page 3
		// holds only the fifth row.
		assertEquals("[Joana]", nomes(dao.listar(null, ordem, 2, 3)).toString());
		// The lowercase "asc" is accepted as a direction; the three people aged 30 sorted by name,
		// one per page, give Ana and Bruno on page 2.
		assertEquals("[Ana, Bruno]", nomes(dao.listar(new Pessoa(null, 30), new String[] { "nome", "asc" }, 2, 1)).toString());

		// The counts use the same example rules as listar: all five rows, then the three "jo"
		// names.
		assertEquals(Long.valueOf(5), dao.buscarQtdLista());
		assertEquals(Long.valueOf(3), dao.buscarQtdLista(new Pessoa("jo", null)));

		// exact match for strings
		assertTrue(dao.verificarExistencia(new Pessoa("jose", null)));
		// "jos" finds nothing here, although it would match jose as a prefix in listar.
		assertFalse(dao.verificarExistencia(new Pessoa("jos", null)));
		try {
			// A null example fails, wrapped in ApplicationException with an
			// IllegalArgumentException as the root cause.
			dao.verificarExistencia(null);
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getCausaRaiz() instanceof IllegalArgumentException);
			assertEquals("Erro ao verificar a existencia de Pessoa.", e.getMessage());
		}
	}

	@Test
	public void falhaDoBancoChegaComoApplicationException() throws Exception {
		// Saved and kept before the duplicate below, so the unique column on nome rejects the
		// second "Unica".
		dao.salvar(new Pessoa("Unica", 10));
		HibernateUtil.currentTransaction();
		try {
			// The message for a constraint failure has text after "Erro ao incluir Pessoa: ".
			dao.salvar(new Pessoa("Unica", 11));
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getCausaRaiz() instanceof ConstraintViolationException);
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro ao incluir Pessoa: "));
		}
		try {
			// A null name breaks the not-null mapping; that failure gives the message with no
			// suffix.
			dao.salvar(new Pessoa(null, 10));
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getCausaRaiz() instanceof PropertyValueException);
			assertEquals("Erro ao incluir Pessoa.", e.getMessage());
		} finally {
			// Rolls back the transaction opened at the start of the try, so it cannot reach the
			// next test's session.
			HibernateUtil.rollbackTransaction();
		}
		try {
			// An unknown ordering property fails inside the query and comes back as the generic
			// list error with a cause.
			dao.listar(new String[] { "naoExiste", "asc" });
			fail();
		} catch (ApplicationException e) {
			assertEquals("Erro ao listar Pessoa.", e.getMessage());
			assertTrue(e.getCausaRaiz() != null);
		}
	}
}
