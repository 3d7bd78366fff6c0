package gov.pr.celepar.framework.upload;

import gov.pr.celepar.framework.util.Reflexao;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Filtro de upload com progresso.
 * <ul>
 * <li>Uma requisicao com o parametro <code>ProgressUploadFilter_RequestStatistic</code> (a consulta
 * feita pela tag ProgressUploadTagLib) e respondida pelo proprio filtro com um script que chama
 * <code>upstRefreshStatistic</code> com as estatisticas do upload desta sessao e, enquanto o
 * progresso for menor que 100, consulta de novo.</li>
 * <li>Uma requisicao multipart e lida com um {@link ProgressMonitorFileItemFactory}, que grava as
 * estatisticas na sessao, limitada pelo {@link LimitUploadHandler} do parametro de inicializacao
 * <code>limitUploadHandler</code> (padrao {@link UnlimitedUploadHandler}). Os campos do formulario
 * seguem como parametros da requisicao e os arquivos no atributo {@link #ARQUIVOS}.</li>
 * <li>As demais requisicoes passam sem alteracao.</li>
 * </ul>
 */
public class ProgressUploadFilter implements Filter {

	/**
	 * Atributo da requisicao com a lista ({@link FileItem}) dos arquivos enviados.
	 */
	public static final String ARQUIVOS = "ProgressUploadFilter.Arquivos";

	/**
	 * Its presence alone triggers the statistics reply; the value is ignored.
	 */
	public static final String PARAMETRO_ESTATISTICA = "ProgressUploadFilter_RequestStatistic";

	public static final String PARAMETRO_LIMITE = "limitUploadHandler";

	/**
	 * The order is the argument order of upstRefreshStatistic. Each value is read from the session
	 * attribute "ProgressUploadFilter." plus the name.
	 */
	private static final String[] ESTATISTICAS = { "FileName", "FileSize", "BytesRead", "ElapsedTime", "RemainingTime",
			"Speed", "Progress" };

	private LimitUploadHandler limite;

	public void init(FilterConfig config) throws ServletException {
		String classe = config.getInitParameter(PARAMETRO_LIMITE);
		try {
			// With no init parameter this is UnlimitedUploadHandler. A bad class name, or a class
			// that is not a LimitUploadHandler, makes init fail, so the filter never starts.
			limite = (LimitUploadHandler) Reflexao.classForName(
					classe != null ? classe : UnlimitedUploadHandler.class.getName()).newInstance();
		} catch (Exception e) {
			throw new ServletException("LimitUploadHandler invalido: " + classe, e);
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		// A polling request is answered here and never reaches the chain.
		if (request.getParameter(PARAMETRO_ESTATISTICA) != null) {
			escreveEstatisticas(request.getSession(), res);
		} else if (ServletFileUpload.isMultipartContent(request)) {
			// The factory takes the request so that the statistics go to this request's session.
			ServletFileUpload upload = new ServletFileUpload(new ProgressMonitorFileItemFactory(request));
			// The limit is asked for each request. Going past it makes parseRequest throw, which
			// ends the request as a ServletException.
			upload.setSizeMax(limite.maxUploadSize(request));
			List<?> itens;
			try {
				itens = upload.parseRequest(request);
			} catch (FileUploadException e) {
				throw new ServletException("Erro no upload: " + e.getMessage(), e);
			}
			// Fields are decoded with the request's encoding, or UTF-8 when none is set.
			String codificacao = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
			Map<String, List<String>> campos = new HashMap<String, List<String>>();
			List<FileItem> arquivos = new ArrayList<FileItem>();
			for (Object obj : itens) {
				FileItem item = (FileItem) obj;
				if (item.isFormField()) {
					// A field sent more than once keeps every value in arrival order, as
					// getParameterValues expects.
					if (!campos.containsKey(item.getFieldName()))
						campos.put(item.getFieldName(), new ArrayList<String>());
					campos.get(item.getFieldName()).add(item.getString(codificacao));
				} else {
					arquivos.add(item);
				}
			}
			// Set before the chain runs, so the action sees the files.
			request.setAttribute(ARQUIVOS, arquivos);
			chain.doFilter(new RequisicaoMultipart(request, campos), res);
		} else {
			chain.doFilter(req, res);
		}
	}

	private void escreveEstatisticas(HttpSession session, ServletResponse res) throws IOException {
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.print("<script type=\"text/javascript\">\nupstRefreshStatistic(");
		for (int i = 0; i < ESTATISTICAS.length; i++) {
			// A missing attribute prints as an empty string.
			Object valor = session.getAttribute("ProgressUploadFilter." + ESTATISTICAS[i]);
			// Escaping keeps a quote or backslash in a file name from ending the script's string
			// literal.
			out.print((i > 0 ? ", " : "") + "'" + StringEscapeUtils.escapeJavaScript(valor == null ? "" : valor.toString()) + "'");
		}
		out.print(");\n");
		Object progresso = session.getAttribute("ProgressUploadFilter.Progress");
		// The page keeps polling every 1000 ms until Progress is a Number of at least 100. A
		// missing or non-numeric value keeps the polling going.
		if (!(progresso instanceof Number) || ((Number) progresso).longValue() < 100) {
			// The relative '?' URL resolves against the current page.
			out.print("setTimeout(\"openAjax('?" + PARAMETRO_ESTATISTICA
					+ "=1', 'upstDivUpdate', null, null, false)\", 1000);\n");
		}
		out.print("</script>\n");
		out.flush();
	}

	public void destroy() {
	}

	/**
	 * A requisicao multipart com os campos do formulario como parametros (alem dos da URL).
	 */
	private static class RequisicaoMultipart extends HttpServletRequestWrapper {

		private final Map<String, String[]> parametros = new HashMap<String, String[]>();

		RequisicaoMultipart(HttpServletRequest request, Map<String, List<String>> campos) {
			super(request);
			// URL parameters come first; a form field with the same name replaces all of its
			// values.
			parametros.putAll(request.getParameterMap());
			for (Map.Entry<String, List<String>> campo : campos.entrySet()) {
				parametros.put(campo.getKey(), campo.getValue().toArray(new String[0]));
			}
		}

		@Override
		public String getParameter(String name) {
			String[] valores = parametros.get(name);
			// An empty array reads as null, the same as a missing parameter.
			return valores == null || valores.length == 0 ? null : valores[0];
		}

		@Override
		public String[] getParameterValues(String name) {
			return parametros.get(name);
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			// Unmodifiable, as the servlet contract expects of the parameter map.
			return Collections.unmodifiableMap(parametros);
		}

		@Override
		public Enumeration<String> getParameterNames() {
			return Collections.enumeration(parametros.keySet());
		}
	}
}
