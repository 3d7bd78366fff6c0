package gov.pr.celepar.framework.report;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serve as imagens de um relatorio HTML gerado por {@link ReportDefinition}: o exportador guarda
 * as imagens no mapa da sessao ({@link ReportDefinition#HTTP_SESSION_PARAM_IMG_MAP}) e aponta a
 * pagina para <code>LoadImageJasperHtml?image=&lt;chave&gt;</code>. A aplicacao mapeia este
 * servlet em <code>/LoadImageJasperHtml</code> no mesmo caminho das paginas dos relatorios.
 */
public class LoadImageJasperHtml extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// getSession(false) keeps an image request from creating a session. No session, no map or
		// an unknown key all end as 404.
		HttpSession session = request.getSession(false);
		Map imagens = session == null ? null : (Map) session.getAttribute(ReportDefinition.HTTP_SESSION_PARAM_IMG_MAP);
		byte[] imagem = imagens == null ? null : (byte[]) imagens.get(request.getParameter("image"));
		if (imagem == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The type is guessed from the leading bytes; if none is recognised, octet-stream is used.
		String tipo = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(imagem));
		response.setContentType(tipo != null ? tipo : "application/octet-stream");
		// The length is set before any byte is written, while headers can still change.
		response.setContentLength(imagem.length);
		response.getOutputStream().write(imagem);
	}
}
