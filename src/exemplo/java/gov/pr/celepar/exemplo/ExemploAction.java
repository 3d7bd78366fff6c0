/*
 * Struts dispatch action behind the example's person page: list, edit, save and delete Pessoa
 * rows, show a calendar alert, export or schedule the person report, send a queue message and show
 * uploaded files. Most methods do their work inside try and call carregaLista in finally, so the
 * forwarded page always gets the current page of rows, the city choices and the scheduled jobs as
 * request attributes, even when the work throws. Writes run between
 * HibernateUtil.currentTransaction and commitTransaction. relatorio and baixar write the response
 * body themselves and return null.
 */
package gov.pr.celepar.exemplo;

import gov.pr.celepar.framework.action.BaseDispatchAction;
import gov.pr.celepar.framework.database.HibernateUtil;
import gov.pr.celepar.framework.exception.ApplicationException;
import gov.pr.celepar.framework.report.Agendador;
import gov.pr.celepar.framework.upload.ProgressUploadFilter;
import gov.pr.celepar.framework.util.Pagina;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The example's one action: every method sets its forward first, so that an error still shows
 * the page, with the framework's APPLICATION_EXCEPTION or EXCEPTION attribute.
 */
public class ExemploAction extends BaseDispatchAction {

	/**
	 * Rows per page, given both to the DAO query and to Pagina so both use the same page size.
	 */
	private static final int POR_PAGINA = 5;

	/**
	 * Held in a field, so every call on this action instance uses the same DAO object.
	 */
	private PessoaDAO dao = new PessoaDAO();

	public ActionForward lista(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		carregaLista((PessoaForm) form, request);
		return getActionForward();
	}

	/** Filtered by the typed prefix, ordered by city and name, one page of POR_PAGINA. */
	private void carregaLista(PessoaForm f, HttpServletRequest request) throws Exception {
		Pessoa filtro = new Pessoa();
		filtro.setNome(StringUtils.trimToNull(f.getFiltro()));
		// isNumeric is true for an empty string, hence the isNotEmpty check; null, "", "abc" or
		// "-2" all give page 1, while "3" gives 3.
		int pagina = StringUtils.isNumeric(f.getPagina()) && StringUtils.isNotEmpty(f.getPagina()) ? Integer.parseInt(f.getPagina()) : 1;
		// The order array pairs a property with a direction; the last two arguments are the page
		// size and the page number chosen above.
		Collection<Pessoa> registros = dao.listar(filtro, new String[] { "cidade", "asc", "nome", "asc" }, POR_PAGINA, pagina);
		// The count uses the same filter as the query, so the total matches the rows being paged.
		request.setAttribute("pagina", new Pagina(dao.buscarQtdLista(filtro).intValue(), pagina, POR_PAGINA, registros));
		// defaultString turns a null filter into an empty string, since URLEncoder.encode fails on
		// null.
		request.setAttribute("filtroUrl", URLEncoder.encode(StringUtils.defaultString(f.getFiltro()), "UTF-8"));
		request.setAttribute("cidades", Cidade.TODAS);
		// Same scheduler name as agendar, baixar and remover, so the list shows the jobs they add
		// and remove.
		request.setAttribute("trabalhos", new Agendador("DEFAULT").listarTrabalhos());
	}

	public ActionForward editar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		PessoaForm f = (PessoaForm) form;
		// A missing or non-numeric id makes Long.valueOf throw; the finally block still loads the
		// list for the page that shows the error.
		try {
			Pessoa p = dao.obter(Long.valueOf(f.getId()));
			f.setNome(p.getNome());
			f.setCidade(p.getCidade());
		} finally {
			carregaLista(f, request);
		}
		return getActionForward();
	}

	public ActionForward salvar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		PessoaForm f = (PessoaForm) form;
		try {
			// When validation fails this returns at once, but the finally block still reloads the
			// list.
			if (!validaForm(mapping, form, request))
				return getActionForward();
			// An empty id means a new Pessoa; otherwise the stored one is loaded and changed in
			// place.
			Pessoa p = StringUtils.isEmpty(f.getId()) ? new Pessoa() : dao.obter(Long.valueOf(f.getId()));
			Pessoa mesmoNome = new Pessoa();
			mesmoNome.setNome(f.getNome().trim());
			// The duplicate check runs only when the trimmed name differs from the stored one:
			// saving "Ana" as "Ana" skips it, while a new record (stored name null) or a rename to
			// "Bia" asks the DAO, and an existing "Bia" raises exemplo.duplicado.
			if (!mesmoNome.getNome().equals(p.getNome()) && dao.verificarExistencia(mesmoNome))
				throw new ApplicationException("exemplo.duplicado", new String[] { mesmoNome.getNome() }, null, 1);
			p.setNome(mesmoNome.getNome());
			p.setCidade(f.getCidade());
			// The DAO write happens between this call and the commit; any failure is rolled back
			// and rethrown, so the framework reports it.
			HibernateUtil.currentTransaction();
			try {
				// A null id marks a row not yet saved, so it is inserted; otherwise it is updated.
				if (p.getId() == null)
					dao.salvar(p);
				else
					dao.alterar(p);
				HibernateUtil.commitTransaction();
			} catch (Exception e) {
				HibernateUtil.rollbackTransaction();
				throw e;
			}
			addMessage("exemplo.salvo", new String[] { p.getNome() }, request);
			// The fields are cleared only after the commit, so a failed save leaves the typed
			// values on the page.
			f.setId(null);
			f.setNome(null);
			f.setCidade(null);
		} finally {
			carregaLista(f, request);
		}
		return getActionForward();
	}

	public ActionForward excluir(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		PessoaForm f = (PessoaForm) form;
		try {
			Pessoa p = dao.obter(Long.valueOf(f.getId()));
			HibernateUtil.currentTransaction();
			dao.excluir(p);
			HibernateUtil.commitTransaction();
			addMessage("exemplo.excluido", new String[] { p.getNome() }, request);
			// Only the id is cleared; the name and city on the form stay as they were.
			f.setId(null);
		} finally {
			carregaLista(f, request);
		}
		return getActionForward();
	}

	/** The Calendario tag posts the day and the button that was clicked. */
	public ActionForward calendario(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		addAlertMessage("exemplo.calendario", new String[] { request.getParameter("diaCalendario"),
				request.getParameter("calendarioAction") }, request);
		carregaLista((PessoaForm) form, request);
		return getActionForward();
	}

	/** The rows as PDF, HTML, XLS or CSV (parameter tipo), written straight to the response. */
	public ActionForward relatorio(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		RelatorioPessoas rel = new RelatorioPessoas();
		// execute loads the rows; isEmpty is only meaningful after it.
		rel.execute();
		// With no rows no file is produced: the list page is shown with an alert instead.
		if (rel.isEmpty()) {
			addAlertMessage("exemplo.relatorio.vazio", request);
			carregaLista((PessoaForm) form, request);
			return getActionForward();
		}
		String tipo = request.getParameter("tipo");
		// Any tipo other than html, xls or csv, including none, yields PDF.
		if ("html".equals(tipo)) {
			response.setContentType("text/html; charset=UTF-8");
			rel.gerarRelatorioHtml(request, response.getOutputStream());
		} else if ("xls".equals(tipo)) {
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition", "attachment; filename=pessoas.xls");
			rel.gerarRelatorioXls(response.getOutputStream());
		} else if ("csv".equals(tipo)) {
			response.setContentType("text/csv; charset=UTF-8");
			// CSV goes through the response writer, while the other formats use the output stream.
			response.getWriter().print(rel.getBufferCsv());
		} else {
			response.setContentType("application/pdf");
			response.getOutputStream().write(rel.getBufferPdf());
		}
		// null tells Struts not to forward, since the response body has already been written.
		return null;
	}

	public ActionForward agendar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		try {
			// The job name is built from the current time in milliseconds and is shown in the
			// confirmation message.
			String nome = "relatorio" + System.currentTimeMillis();
			// Scheduled 5000 ms from now, that is, five seconds after the click.
			new Agendador("DEFAULT").agendarData(nome, new RelatorioPessoas(), new Date(System.currentTimeMillis() + 5000));
			addMessage("exemplo.agendado", new String[] { nome }, request);
		} finally {
			carregaLista((PessoaForm) form, request);
		}
		return getActionForward();
	}

	/** The scheduled PDF; before the job has run this fails, and the page shows the default message. */
	public ActionForward baixar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		// The list is loaded before the download, so if recuperarRelatorio throws the forwarded
		// page still has its data.
		carregaLista((PessoaForm) form, request);
		byte[] pdf = new Agendador("DEFAULT").recuperarRelatorio(request.getParameter("trabalho"), false);
		response.setContentType("application/pdf");
		response.getOutputStream().write(pdf);
		return null;
	}

	public ActionForward remover(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		try {
			new Agendador("DEFAULT").removerAgendamento(request.getParameter("trabalho"));
			addMessage("exemplo.removido", new String[] { request.getParameter("trabalho") }, request);
		} finally {
			carregaLista((PessoaForm) form, request);
		}
		return getActionForward();
	}

	/** Sends the text to the queue that the MensagemListener instances consume. */
	public ActionForward enviar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("lista"));
		PessoaForm f = (PessoaForm) form;
		try {
			// The connection factory and the queue are both looked up by JNDI name on every send.
			InitialContext ctx = new InitialContext();
			QueueConnection con = ((QueueConnectionFactory) ctx.lookup("ConnectionFactory")).createQueueConnection();
			try {
				// Non-transacted session with automatic acknowledgement, so the send takes effect
				// without a commit.
				QueueSession sessao = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				sessao.createSender((Queue) ctx.lookup("filaExemplo")).send(sessao.createTextMessage(f.getTexto()));
			} finally {
				// The connection is closed even when the send fails; closing it also closes its
				// session and sender.
				con.close();
				ctx.close();
			}
			// The text is cleared only after a successful send, so on failure it stays in the
			// form.
			addMessage("exemplo.enviado", new String[] { f.getTexto() }, request);
			f.setTexto(null);
		} finally {
			carregaLista(f, request);
		}
		return getActionForward();
	}

	public ActionForward telaUpload(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Only switches to the upload page; no list is loaded for it.
		setActionForward(mapping.findForward("upload"));
		return getActionForward();
	}

	/** The files that the ProgressUploadFilter received, shown by name and size. */
	public ActionForward upload(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setActionForward(mapping.findForward("upload"));
		// ProgressUploadFilter stored the FileItem list before this action ran; it is republished
		// under the name the page reads.
		request.setAttribute("arquivos", request.getAttribute(ProgressUploadFilter.ARQUIVOS));
		return getActionForward();
	}
}
