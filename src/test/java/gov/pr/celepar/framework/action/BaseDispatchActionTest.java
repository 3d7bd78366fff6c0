/*
 * Exercises BaseDispatchAction through a small subclass whose methods are chosen by the request
 * parameter named in the mapping ("metodo"). Each test checks which forward comes back and which
 * request attributes the base class leaves behind: the formatted message and alert on success, the
 * stored errors when validation fails, and APPLICATION_EXCEPTION or EXCEPTION when the chosen
 * method throws. Every call goes through executa, which reuses the mapping and request fields, so
 * a test that needs a clean request replaces the field first.
 */
package gov.pr.celepar.framework.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import gov.pr.celepar.framework.exception.ApplicationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BaseDispatchActionTest {

	/**
	 * Reports an error under "nome" when that request parameter is absent, so setting or omitting
	 * the parameter decides whether salvar adds its messages.
	 */
	public static class Formulario extends ActionForm {
		private static final long serialVersionUID = 1L;

		@Override
		public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
			ActionErrors erros = new ActionErrors();
			if (request.getParameter("nome") == null)
				erros.add("nome", new ActionMessage("erro.nome"));
			return erros;
		}
	}

	/**
	 * Each method sets its forward before anything else, so the tests can see which forward
	 * execute still returns after the method throws.
	 */
	public static class Acao extends BaseDispatchAction {
		public ActionForward salvar(ActionMapping m, ActionForm f, HttpServletRequest req, HttpServletResponse res) {
			setActionForward(m.findForward("lista"));
			if (validaForm(m, f, req)) {
				// The two arguments fill the placeholders of teste.saudacao, which gives "Ola Ana,
				// voce tem 2 avisos." as asserted in despachaPeloParametro.
				addMessage("teste.saudacao", new String[] { "Ana", "2" }, req);
				addAlertMessage("teste.simples", req);
			}
			return getActionForward();
		}

		public ActionForward recusar(ActionMapping m, ActionForm f, HttpServletRequest req, HttpServletResponse res)
				throws ApplicationException {
			setActionForward(m.findForward("lista"));
			// Thrown after the forward is set. The test expects execute to still return /lista.jsp
			// and to store this exception, with its formatted message, under
			// APPLICATION_EXCEPTION.
			throw new ApplicationException("teste.saudacao", new String[] { "Bia", "0" }, null, 1);
		}

		public ActionForward quebrar(ActionMapping m, ActionForm f, HttpServletRequest req, HttpServletResponse res) {
			setActionForward(m.findForward("erro"));
			// A plain runtime exception: the test expects it stored as the cause of an exception
			// that carries the default message, with the "erro" forward returned.
			throw new IllegalStateException("falhou");
		}
	}

	/**
	 * JUnit 4 builds a new test instance for each test method, so every test starts with its own
	 * mapping and request.
	 */
	private ActionMapping mapping = new ActionMapping();
	private MockHttpServletRequest request = new MockHttpServletRequest();

	public BaseDispatchActionTest() {
		// Tells the dispatch which request parameter holds the method name; executa sets that
		// parameter before each call.
		mapping.setParameter("metodo");
		mapping.addForwardConfig(new ActionForward("lista", "/lista.jsp", false));
		mapping.addForwardConfig(new ActionForward("erro", "/erro.jsp", false));
	}

	private ActionForward executa(String metodo) {
		request.setParameter("metodo", metodo);
		// A new Acao on every call, so a forward set by an earlier call cannot turn up in a later
		// result.
		return new Acao().execute(mapping, new Formulario(), request, new MockHttpServletResponse());
	}

	@Test
	public void despachaPeloParametro() {
		request.setParameter("nome", "Ana");
		assertEquals("/lista.jsp", executa("salvar").getPath());
		assertEquals("Ola Ana, voce tem 2 avisos.", request.getAttribute("MENSAGEM"));
		assertEquals("Texto da aplicacao.", request.getAttribute("ALERT_MESSAGE"));
		assertNull(request.getAttribute(Globals.ERROR_KEY));
	}

	@Test
	public void validaFormGuardaOsErros() {
		// No "nome" parameter is set here, so validation fails: the forward is still returned,
		// MENSAGEM stays unset and the errors go under Globals.ERROR_KEY.
		assertEquals("/lista.jsp", executa("salvar").getPath());
		assertNull(request.getAttribute("MENSAGEM"));
		ActionMessages erros = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
		assertEquals("erro.nome", ((ActionMessage) erros.get("nome").next()).getKey());
		// a form that does not override validate is valid
		assertTrue(new Acao().validaForm(mapping, new ActionForm() {}, request));
	}

	@Test
	public void excecoesViramAtributos() {
		assertEquals("/lista.jsp", executa("recusar").getPath());
		ApplicationException app = (ApplicationException) request.getAttribute("APPLICATION_EXCEPTION");
		assertEquals("Ola Bia, voce tem 0 avisos.", app.getMessage());
		assertNull(request.getAttribute("EXCEPTION"));

		// A fresh request keeps the attributes left by recusar from satisfying the assertions on
		// quebrar.
		request = new MockHttpServletRequest();
		assertEquals("/erro.jsp", executa("quebrar").getPath());
		Exception ex = (Exception) request.getAttribute("EXCEPTION");
		assertEquals("Mensagem padrao da aplicacao.", ex.getMessage());
		assertTrue(ex.getCause() instanceof IllegalStateException);

		// a method that does not exist fails before setting a forward: none is left from before
		request = new MockHttpServletRequest();
		assertNull(executa("naoExiste"));
		assertTrue(request.getAttribute("EXCEPTION") instanceof Exception);
		assertFalse(request.getAttribute("EXCEPTION") instanceof ApplicationException);
	}
}
