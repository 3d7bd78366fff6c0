/*
 * Drives the report subclass RelatorioPessoas, built from an output directory and a list of names,
 * through each output format it offers. Every test calls execute() before it reads a buffer or
 * writes a stream, because the outputs come from the filled report. PDF is checked by its header
 * and by its size growing with more rows. HTML is checked through image links that
 * LoadImageJasperHtml serves back from the session, XLS by parsing the workbook with POI, and CSV
 * as exact text. A report with no names is checked for the absence of every output.
 */
package gov.pr.celepar.framework.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ReportDefinitionTest {

	/**
	 * ISO-8859-1 maps every byte to exactly one char, so the "%PDF" header check cannot be thrown
	 * off by byte sequences that are invalid in another charset.
	 */
	private static String textoPdf(byte[] pdf) throws Exception {
		// text of an uncompressed-or-not PDF is not easy to read; the rows show in its size
		return new String(pdf, "ISO-8859-1");
	}

	@Test
	public void pdfEmBytesEEmArquivo() throws Exception {
		RelatorioPessoas rel = new RelatorioPessoas("target", "Ana", "Bruno");
		rel.execute();
		byte[] pdf = rel.getBufferPdf();
		assertTrue(textoPdf(pdf).startsWith("%PDF"));

		RelatorioPessoas umaLinha = new RelatorioPessoas("target", "Ana");
		umaLinha.execute();
		// The text of the PDF is not searched, so the only proof that the second row was rendered
		// is that two rows produce a larger buffer than one row.
		assertTrue(pdf.length > umaLinha.getBufferPdf().length);

		File dir = new File("target/relatorios");
		rel.salvarArquivoPdf(dir.getPath(), "pessoas.pdf");
		File arquivo = new File(dir, "pessoas.pdf");
		// The file is read back into an array sized from its length, and the saved copy must carry
		// the same PDF header as the buffer.
		byte[] lido = new byte[(int) arquivo.length()];
		FileInputStream in = new FileInputStream(arquivo);
		in.read(lido);
		in.close();
		assertTrue(textoPdf(lido).startsWith("%PDF"));
	}

	@Test
	public void htmlComImagensServidasPeloServlet() throws Exception {
		RelatorioPessoas rel = new RelatorioPessoas("target", "Ana", "Bruno");
		rel.execute();
		MockHttpServletRequest request = new MockHttpServletRequest();
		String html = rel.getBufferHtml(request);
		// "21" is Bruno's age, as the exact CSV in xlsECsv shows, so data from the rows and not
		// just the names must reach the HTML.
		assertTrue(html.contains("Ana") && html.contains("Bruno") && html.contains("21"));

		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		rel.gerarRelatorioHtml(request, saida);
		String stream = saida.toString("UTF-8");
		assertTrue(stream.contains("Bruno"));

		int i = stream.indexOf("LoadImageJasperHtml?image=");
		assertTrue(i >= 0);
		// The image key is the text between the servlet's query prefix and the next double quote,
		// which closes the src attribute.
		String chave = stream.substring(i + "LoadImageJasperHtml?image=".length(), stream.indexOf('"', i));
		// Generating the HTML left a map from image key to bytes in the session, and the servlet
		// looks keys up there. That is why the second request must share this session.
		Map imagens = (Map) request.getSession().getAttribute(ReportDefinition.HTTP_SESSION_PARAM_IMG_MAP);

		MockHttpServletRequest pedido = new MockHttpServletRequest("GET", "/LoadImageJasperHtml");
		pedido.setSession(request.getSession());
		pedido.setParameter("image", chave);
		MockHttpServletResponse resposta = new MockHttpServletResponse();
		new LoadImageJasperHtml().service(pedido, resposta);
		assertEquals(200, resposta.getStatus());
		assertArrayEquals((byte[]) imagens.get(chave), resposta.getContentAsByteArray());
		assertEquals("image/gif", resposta.getContentType());

		// An unknown key in the same session gives a 404 status rather than an empty image.
		pedido.setParameter("image", "nao-existe");
		resposta = new MockHttpServletResponse();
		new LoadImageJasperHtml().service(pedido, resposta);
		assertEquals(404, resposta.getStatus());
	}

	@Test
	public void xlsECsv() throws Exception {
		RelatorioPessoas rel = new RelatorioPessoas("target", "Ana", "Bruno");
		rel.execute();
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		rel.gerarRelatorioXls(xls);
		// The test rebuilds the workbook from the written bytes and joins every cell of the first
		// sheet with ';', skipping missing rows. This lets the names be found whatever the cell
		// layout.
		HSSFSheet planilha = new HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray())).getSheetAt(0);
		StringBuilder celulas = new StringBuilder();
		for (int r = 0; r <= planilha.getLastRowNum(); r++) {
			if (planilha.getRow(r) != null) {
				for (int c = 0; c < planilha.getRow(r).getLastCellNum(); c++) {
					celulas.append(planilha.getRow(r).getCell(c)).append(';');
				}
			}
		}
		assertTrue(celulas.toString(), celulas.toString().contains("Ana;") && celulas.toString().contains("Bruno;"));

		// The expected CSV is the header line followed by one line per person, and every line ends
		// in \n.
		assertEquals("Nome,Idade\nAna,20\nBruno,21\n", rel.getBufferCsv());
	}

	@Test
	public void listaVaziaNaoGeraSaida() throws Exception {
		// With no names there are no rows: isEmpty is true, and each output is null, empty, zero
		// bytes or no file at all.
		RelatorioPessoas rel = new RelatorioPessoas("target");
		rel.execute();
		assertTrue(rel.isEmpty());
		assertNull(rel.getBufferPdf());
		assertEquals("", rel.getBufferHtml(new MockHttpServletRequest()));
		assertEquals("", rel.getBufferCsv());
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		rel.gerarRelatorioXls(saida);
		assertEquals(0, saida.size());
		rel.salvarArquivoPdf("target/relatorios", "vazio.pdf");
		assertTrue(!new File("target/relatorios/vazio.pdf").exists());
	}
}
