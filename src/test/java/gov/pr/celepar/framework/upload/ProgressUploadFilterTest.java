/*
 * Tests ProgressUploadFilter. On a multipart POST it hands the chain a request whose form fields
 * read as parameters and whose files are a list attribute, while recording upload statistics in
 * the session. A request carrying the statistic parameter is answered by the filter itself with a
 * script and never reaches the chain. A size limit from a configured handler stops the upload, and
 * other requests pass through unchanged. The upload helper serves a multipart body through a
 * slowed stream so elapsed time and speed are measurable. The last test checks what
 * ProgressUploadTagLib writes for a form.
 */
package gov.pr.celepar.framework.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.pr.celepar.framework.taglib.upload.ProgressUploadTagLib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class ProgressUploadFilterTest {

	/**
	 * The handler class is named in the filter's init parameter, and its 10-byte limit is smaller
	 * than any body these tests send.
	 */
	public static class Limite10 implements LimitUploadHandler {
		public long maxUploadSize(HttpServletRequest request) {
			return 10;
		}
	}

	/**
	 * The boundary is XyZ, with one text field and one file part whose content fills %s, followed
	 * by the closing "--XyZ--".
	 */
	private static final String CORPO = "--XyZ\r\nContent-Disposition: form-data; name=\"descricao\"\r\n\r\nMeu arquivo\r\n"
			+ "--XyZ\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\"dados.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\n%s\r\n--XyZ--\r\n";

	private MockFilterChain chain = new MockFilterChain();

	/** A multipart POST whose body arrives in pieces, one every pausa ms. */
	private static MockHttpServletRequest upload(String conteudo, final long pausa) throws Exception {
		// Content-Length is set from this byte count below.
		final byte[] corpo = String.format(CORPO, conteudo).getBytes("UTF-8");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload.do") {
			private final ByteArrayInputStream in = new ByteArrayInputStream(corpo);

			@Override
			public ServletInputStream getInputStream() {
				return new ServletInputStream() {
					public int read() {
						return in.read();
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						try {
							Thread.sleep(pausa);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
						return in.read(b, off, Math.min(len, 1024));
					}

					public boolean isFinished() {
						// The stream reports finished once the buffer is drained.
						return in.available() == 0;
					}

					public boolean isReady() {
						return true;
					}

					public void setReadListener(ReadListener l) {
					}
				};
			}
		};
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.addHeader("Content-Length", corpo.length);
		request.setParameter("metodo", "upload");
		return request;
	}

	private static ProgressUploadFilter filtro(String limite) throws ServletException {
		MockFilterConfig config = new MockFilterConfig();
		// With no limit class named, the init parameter is left out.
		if (limite != null) {
			config.addInitParameter(ProgressUploadFilter.PARAMETRO_LIMITE, limite);
		}
		ProgressUploadFilter filtro = new ProgressUploadFilter();
		filtro.init(config);
		return filtro;
	}

	@Test
	public void uploadChegaAAplicacao() throws Exception {
		MockHttpServletRequest request = upload("conteudo do arquivo", 0);
		filtro(null).doFilter(request, new MockHttpServletResponse(), chain);
		// The chain holds the request the filter passed on, which is where the parsed fields and
		// files must appear.
		HttpServletRequest recebida = (HttpServletRequest) chain.getRequest();
		assertEquals("Meu arquivo", recebida.getParameter("descricao"));
		assertEquals("upload", recebida.getParameter("metodo"));
		List<?> arquivos = (List<?>) recebida.getAttribute(ProgressUploadFilter.ARQUIVOS);
		assertEquals(1, arquivos.size());
		FileItem arquivo = (FileItem) arquivos.get(0);
		assertEquals("dados.txt", arquivo.getName());
		assertEquals("conteudo do arquivo", arquivo.getString());
		// The file name and size are kept in the session under ProgressUploadFilter.* keys, and a
		// small file's size text ends in " Bytes".
		assertEquals("dados.txt", request.getSession().getAttribute("ProgressUploadFilter.FileName"));
		assertTrue(((String) request.getSession().getAttribute("ProgressUploadFilter.FileSize")).endsWith(" Bytes"));
	}

	@Test
	public void estatisticasDeUmUploadLento() throws Exception {
		StringBuilder conteudo = new StringBuilder();
		for (int i = 0; i < 6000; i++) {
			conteudo.append('x');
		}
		MockHttpServletRequest request = upload(conteudo.toString(), 250);
		filtro(null).doFilter(request, new MockHttpServletResponse(), chain);
		HttpSession s = request.getSession();
		// After the slow 6000-char upload: progress is positive, bytes read are shown in KBytes,
		// speed per second, elapsed time 1 or 2 seconds, and remaining time under ten seconds.
		assertTrue(((Long) s.getAttribute("ProgressUploadFilter.Progress")) > 0);
		assertTrue(((String) s.getAttribute("ProgressUploadFilter.BytesRead")).endsWith("KBytes"));
		assertTrue(((String) s.getAttribute("ProgressUploadFilter.Speed")).endsWith("Bytes/s"));
		assertTrue(((String) s.getAttribute("ProgressUploadFilter.ElapsedTime")).matches("00:00:0[12]"));
		assertTrue(((String) s.getAttribute("ProgressUploadFilter.RemainingTime")).matches("00:00:0\\d"));
	}

	@Test
	public void limiteInterrompeOUpload() throws Exception {
		try {
			filtro(Limite10.class.getName()).doFilter(upload("conteudo maior que dez", 0), new MockHttpServletResponse(), chain);
			fail();
		} catch (ServletException e) {
			// The size-limit exception arrives as the root cause of a ServletException, and the
			// chain never receives the request.
			assertTrue(e.getRootCause() instanceof FileUploadBase.SizeLimitExceededException);
		}
		assertNull(chain.getRequest());
	}

	@Test
	public void respostaDeEstatisticaEOutrasRequisicoes() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/upload.do");
		request.setParameter(ProgressUploadFilter.PARAMETRO_ESTATISTICA, "1");
		request.getSession().setAttribute("ProgressUploadFilter.FileName", "o'brien</script>.txt");
		request.getSession().setAttribute("ProgressUploadFilter.Progress", 40L);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filtro(null).doFilter(request, response, chain);
		assertNull(chain.getRequest());
		String script = response.getContentAsString();
		// Session values go into JavaScript string literals with the quote escaped and "</"
		// written as "<\/", so the name stays inside its literal and does not end the script
		// element. Missing attributes become empty strings, and Progress 40 becomes '40'.
		assertTrue(script.contains("upstRefreshStatistic('o\\'brien<\\/script>.txt', '', '', '', '', '', '40');"));
		// Below 100 percent, the script schedules another statistic request into upstDivUpdate.
		assertTrue(script.contains("openAjax('?ProgressUploadFilter_RequestStatistic=1', 'upstDivUpdate'"));

		// At 100 percent, no further openAjax call is written, so polling stops.
		request.getSession().setAttribute("ProgressUploadFilter.Progress", 100L);
		response = new MockHttpServletResponse();
		filtro(null).doFilter(request, response, chain);
		assertFalse(response.getContentAsString().contains("openAjax"));

		MockHttpServletRequest comum = new MockHttpServletRequest("GET", "/lista.do");
		filtro(null).doFilter(comum, new MockHttpServletResponse(), chain);
		// A request with neither a multipart body nor the statistic parameter reaches the chain as
		// the very same object.
		assertSame(comum, chain.getRequest());
	}

	@Test
	public void tagApontaParaOFormulario() throws Exception {
		MockPageContext pc = new MockPageContext(new MockServletContext());
		ProgressUploadTagLib tag = new ProgressUploadTagLib();
		tag.setPageContext(pc);
		tag.setIdForm("formUpload");
		tag.doStartTag();
		tag.doEndTag();
		String html = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
		// The form id is used both in the script's element lookup and in its not-found message.
		assertTrue(html.contains("upstForm = $('formUpload');"));
		assertTrue(html.contains("(formUpload) n\u00e3o foi localizado"));
		assertTrue(html.contains("<div id=\"upstDivUpdate\"></div>"));
	}
}
