/*
 * Tests the grid taglib: a Table whose child tags are Lista, Agrupador, Campo, Action, CheckBox
 * and Painel, plus a Paginacao containing a Painel. The helper tag() sets the page context and
 * parent, starts the tag, runs each child recursively with this tag as its parent, and then ends
 * the tag. Children are therefore processed before the parent's doEndTag writes the grid. Rows are
 * Registro beans read by property paths such as cidade.nome, and pages are Pagina objects
 * reporting 45 records at 10 per page.
 */
package gov.pr.celepar.framework.taglib.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gov.pr.celepar.framework.util.Pagina;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class TableTest {

	/**
	 * A nested bean, so a column can read the dotted path cidade.nome.
	 */
	public static class Cidade {
		private final String nome;
		public Cidade(String nome) { this.nome = nome; }
		public String getNome() { return nome; }
	}

	public static class Registro {
		private final Long id;
		private final String nome;
		private final String grupo;
		private final Cidade cidade;
		public Registro(long id, String nome, String grupo, String cidade) {
			this.id = id; this.nome = nome; this.grupo = grupo; this.cidade = new Cidade(cidade);
		}
		public Long getId() { return id; }
		public String getNome() { return nome; }
		public String getGrupo() { return grupo; }
		public Cidade getCidade() { return cidade; }
	}

	/**
	 * The decorator is named by class, and its markup reaches the page unescaped, unlike plain
	 * field values.
	 */
	public static class Maiusculas {
		public Object decorate(Object valor) { return "<b>" + valor.toString().toUpperCase() + "</b>"; }
	}

	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());

	private String saida() throws Exception {
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	/** As the container does: page context, parent, start tag, then the children if the body is evaluated. */
	private void tag(TagSupport tag, Tag pai, TagSupport... filhos) throws JspException {
		tag.setPageContext(pc);
		tag.setParent(pai);
		int corpo = tag.doStartTag();
		// The body must be evaluated only when there are children; a childless tag may return
		// anything from doStartTag.
		if (filhos.length > 0) {
			assertEquals(Tag.EVAL_BODY_INCLUDE, corpo);
		}
		for (TagSupport filho : filhos) {
			tag(filho, tag);
		}
		tag.doEndTag();
	}

	private static Pagina pagina(int pagina, Object... registros) {
		// Every page reports 45 records at 10 per page, which is 5 pages, whatever records are
		// passed in. pagina(5) with no records still reads "Página 5 de 5".
		return new Pagina(45, pagina, 10, Arrays.asList(registros));
	}

	@Test
	public void tabelaComColunasAgrupadorEPainel() throws Exception {
		Table table = new Table();
		table.setClassLinha1("l1");
		table.setClassLinha2("l2");
		Lista lista = new Lista();
		lista.setBean(pagina(2, new Registro(1, "<Ana>", "A", "Curitiba"), new Registro(2, "Bob & Cia", "A", "Londrina"),
				new Registro(3, "Caio", "B", "Maringa"), new Registro(4, "Davi", null, "Maringa")));
		// Two comma-separated id attributes feed %1 and %2. For record 2 the Action link becomes
		// editar.do?id=2&n=Bob &amp; Cia, and the CheckBox value becomes 2.
		lista.setAtributoId("id,nome");
		Agrupador agrupador = new Agrupador();
		agrupador.setAtributo("grupo");
		agrupador.setLabel("Grupo");
		Campo nome = new Campo();
		nome.setLabel("Nome");
		nome.setAtributo("nome");
		Campo cidade = new Campo();
		cidade.setLabel("Cidade");
		cidade.setAtributo("cidade.nome");
		cidade.setDecorator(Maiusculas.class.getName());
		Action editar = new Action();
		editar.setLabel("Editar");
		editar.setLink("editar.do?id=%1&n=%2");
		editar.setImagem("editar.png");
		CheckBox sel = new CheckBox();
		sel.setLabel("Sel");
		sel.setName("sel");
		sel.setValue("%1");
		// Selected values are strings matched against the %1 value, so "2" checks record 2 and
		// leaves record 1 unchecked.
		sel.setSelecionados(Collections.singletonList("2"));
		Painel painel = new Painel();
		painel.setPagina("lista.do?f=1");
		painel.setAtributoIndice("pg");
		tag(table, null, lista, agrupador, nome, cidade, editar, sel, painel);

		String html = saida();
		assertTrue(html.contains("<th>Nome</th><th>Cidade</th><th>Editar</th><th>Sel</th>"));
		// A field value is HTML-escaped and wrapped in a div whose id joins the first id value,
		// '_' and the attribute path.
		assertTrue(html.contains("<div id=\"1_nome\">&lt;Ana&gt;</div>"));
		assertTrue(html.contains("<div id=\"1_cidade.nome\"><b>CURITIBA</b></div>"));
		assertTrue(html.contains("href=\"editar.do?id=2&n=Bob &amp; Cia\"><img border=\"0\" src=\"editar.png\" />"));
		assertTrue(html.contains("name=\"sel\" value=\"2\" checked=\"true\" />"));
		assertTrue(html.contains("name=\"sel\" value=\"1\" />"));
		// a record with no group opens an empty group
		assertEquals(3, html.split("<strong>Grupo:&nbsp;</strong>").length - 1);
		// Three group headers are expected: A, B, and the one for Davi's null group, which has
		// nothing between its label and the end of the cell.
		assertTrue(html.contains("<strong>Grupo:&nbsp;</strong>\n\t\t</td>"));
		// Rows alternate between classLinha1 and classLinha2.
		assertTrue(html.contains("class=\"l2\" onMouseOver"));
		// the page bar above and below
		assertEquals(3, html.split("P&aacute;gina 2 de 5 : \\(Total de 45 registros\\)").length);
		// On page 2 of 5, the First, Previous, Next and Last links point to pages 1, 1, 3 and 5.
		// Each link adds pg and totalRegistros=45 to lista.do?f=1.
		assertTrue(html.contains("<a href=\"lista.do?f=1&pg=1&totalRegistros=45\">Primeira</a> | "
				+ "<a href=\"lista.do?f=1&pg=1&totalRegistros=45\">Anterior</a> | "
				+ "<a href=\"lista.do?f=1&pg=3&totalRegistros=45\">Pr&oacute;xima</a> | "
				+ "<a href=\"lista.do?f=1&pg=5&totalRegistros=45\">&Uacute;ltima</a>"));
	}

	@Test
	public void checkBoxMarcadoPelosParametrosDaRequisicao() throws Exception {
		// The posted parameter sel=3 alone checks record 3's box, with no setSelecionados call.
		request.addParameter("sel", "3");
		Lista lista = new Lista();
		lista.setBean(pagina(1, new Registro(3, "Caio", "B", "Maringa"), new Registro(4, "Davi", "B", "Maringa")));
		lista.setAtributoId("id");
		CheckBox sel = new CheckBox();
		sel.setName("sel");
		sel.setValue("%1");
		tag(new Table(), null, lista, sel);
		assertTrue(saida().contains("value=\"3\" checked=\"true\" />"));
		assertTrue(saida().contains("value=\"4\" />"));
	}

	@Test
	public void paginacaoComPainelEmModelo() throws Exception {
		Paginacao paginacao = new Paginacao();
		paginacao.setBean(pagina(5));
		Painel painel = new Painel();
		// %pagina and %total in the template are replaced in place. On the last page, the Previous
		// link becomes ir(4,45).
		painel.setPagina("javascript:ir(%pagina,%total)");
		// The string "false" removes the record total from the page header.
		painel.setExibirTotalRegistros("false");
		tag(paginacao, null, painel);
		String html = saida();
		assertTrue(html.contains("P&aacute;gina 5 de 5</td>"));
		assertTrue(html.contains("<a href=\"javascript:ir(4,45)\">Anterior</a></td>"));
	}

	@Test
	public void tagsForaDoPai() throws Exception {
		// Each child tag opened with no enclosing parent must throw a JspException saying it
		// belongs inside one.
		for (TagSupport tag : new TagSupport[] { new Lista(), new Agrupador(), new Campo(), new Action(), new CheckBox(), new Painel() }) {
			try {
				tag(tag, null);
				fail(tag.getClass().getSimpleName());
			} catch (JspException e) {
				assertTrue(e.getMessage().contains("dentro de uma"));
			}
		}
		try {
			Paginacao paginacao = new Paginacao();
			paginacao.setBean(pagina(1));
			// A Paginacao with no Painel child must also throw a JspException.
			tag(paginacao, null);
			fail();
		} catch (JspException e) {
			assertTrue(e.getMessage().contains("Necessario possuir tag Painel"));
		}
	}
}
