/*
 * Runs four JSP tags against Spring mock page contexts and checks the HTML they write: the
 * Calendario month grid, GroupTag collapsible groups, RadioList buttons and the help SearchTag.
 * The helper abre sets the page context and a null parent before doStartTag. Output is read from
 * the mock response of whatever pc currently holds, so a test that needs an empty buffer replaces
 * pc before opening the next tag. The shared request is reused by the search test, which only
 * changes its parameter between runs.
 */
package gov.pr.celepar.framework.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import gov.pr.celepar.framework.taglib.grid.TableTest.Registro;
import gov.pr.celepar.help.taglib.SearchTag;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class TagsTest {

	/**
	 * The URI /app/ajuda.jsp shows up again in the action of the form that SearchTag writes.
	 */
	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ajuda.jsp");
	private MockPageContext pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());

	private String saida() throws Exception {
		return ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
	}

	private int abre(TagSupport tag) throws Exception {
		tag.setPageContext(pc);
		tag.setParent(null);
		return tag.doStartTag();
	}

	private static int ocorrencias(String texto, String trecho) {
		// The limit -1 keeps trailing empty pieces, so a match at the end still counts. For
		// example, "a,b," split on "," gives 3 pieces, which means 2 occurrences.
		return texto.split(java.util.regex.Pattern.quote(trecho), -1).length - 1;
	}

	@Test
	public void calendarioDeMesQueComecaNaQuarta() throws Exception {
		Calendario cal = new Calendario();
		cal.setMes(4); // abril de 2026: dia 1 e uma quarta-feira
		cal.setAno(2026);
		cal.setLink("agenda.do?metodo=dia");
		// Explicit month and year select April 2026. In the expected first row two blank cells
		// come before day 1, a Wednesday, so the first column is Monday. Day 4, a Saturday, gets
		// the weekend class.
		assertEquals(Tag.EVAL_BODY_INCLUDE, abre(cal));
		cal.doEndTag();
		String html = saida();
		assertTrue(html.contains("<tr>      <td></td>      <td></td>      <td><input name='btnDia' type='button' value=' 01  ' class='dia' "
				+ "onClick=\"javascript:enviar('inserirDiaDaSemana', '1')\"/></td>"));
		assertTrue(html.contains("value=' 04  ' class='diafinalsemana'"));
		assertTrue(html.contains("value=' 30  ' class='dia'"));
		assertFalse(html.contains("value=' 31  '"));
		// One header button is expected for each of the seven weekdays.
		assertEquals(7, ocorrencias(html, "name='btnCabecalho'"));
		assertTrue(html.contains("document.forms[0].action='agenda.do?metodo=dia';"));
		assertTrue(html.contains("<input type='hidden' name='diaCalendario'><input type='hidden' name='calendarioAction'>"));
		// A month away from today carries no diahoje marker.
		assertFalse(html.contains("diahoje"));

		Calendar hoje = Calendar.getInstance();
		// With no month or year set, the tag shows the current month and marks today's day, padded
		// to two digits.
		Calendario atual = new Calendario();
		abre(atual);
		assertTrue(saida().contains(String.format("value=' %02d  ' class='diahoje'", hoje.get(Calendar.DAY_OF_MONTH))));

		// a pooled instance used again on a later day: a zone 26 hours behind stands for that day
		TimeZone zona = TimeZone.getDefault();
		try {
			// The instance is built while the default zone is 14 hours ahead of GMT and opened
			// after the zone moves 12 hours behind. The expected day is taken only after opening,
			// so the tag must read today at doStartTag and not at construction.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
			Calendario reusado = new Calendario();
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
			// A fresh page context gives an empty response, so saida() sees only this rendering.
			pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
			abre(reusado);
			hoje = Calendar.getInstance();
			assertTrue(saida().contains(String.format("value=' %02d  ' class='diahoje'", hoje.get(Calendar.DAY_OF_MONTH))));
		} finally {
			// Restoring the zone keeps the changed default from leaking into other tests.
			TimeZone.setDefault(zona);
		}
	}

	@Test
	public void grupoFechadoAbertoEVazio() throws Exception {
		GroupTag fechado = new GroupTag();
		fechado.setTitulo("Dados");
		fechado.setId("g1");
		assertEquals(Tag.EVAL_BODY_INCLUDE, abre(fechado));
		pc.getOut().write("conteudo");
		fechado.doEndTag();
		GroupTag aberto = new GroupTag();
		aberto.setTitulo("Outros");
		aberto.setAberto(true);
		abre(aberto);
		aberto.doEndTag();
		GroupTag vazio = new GroupTag();
		vazio.setTitulo("Anexos");
		vazio.setVazio(true);
		assertEquals(Tag.SKIP_BODY, abre(vazio));
		vazio.doEndTag();

		String html = saida();
		// Three groups are rendered, but the setGrupoAberto script must be written only once for
		// the page.
		assertEquals(1, ocorrencias(html, "function setGrupoAberto(id, open)"));
		// A group without setAberto starts closed: it shows the plus icon, and its content sits in
		// a div hidden with display:none whose id is the one set on the tag.
		assertTrue(html.contains("<img id=\"g1_img\" src=\"images/icon_grouptag_mais.png\""));
		assertTrue(html.contains("Dados</div><div style=\"display:none;\" id=\"g1\">\nconteudo\n</div>"));
		// The open group has no id set, so it gets a generated one beginning with _hg.
		assertTrue(html.contains("icon_grouptag_menos.png\" style=\"vertical-align: middle;\" />&nbsp;Outros</div><div id=\"_hg"));
		// The empty group skips its body and writes only its title followed by " - Não possui".
		// Its class attribute reads null because no class was set.
		assertTrue(html.endsWith("<div class=\"null\">Anexos - N\u00e3o possui</div>"));

		GroupTag custo = new GroupTag();
		// A dollar sign in the title must appear literally in the output.
		custo.setTitulo("Custo R$ 1");
		custo.setVazio(true);
		abre(custo);
		custo.doEndTag();
		assertTrue(saida().endsWith(">Custo R$ 1 - N\u00e3o possui</div>"));
	}

	@Test
	public void radioListMarcaOSelecionado() throws Exception {
		RadioList radio = new RadioList();
		// The second label holds & and quotes, which the expected output shows as &amp; and
		// &quot;.
		radio.setItens(Arrays.asList(new Registro(1, "Ana", "A", "X"), new Registro(2, "Bob & \"Cia\"", "A", "X")));
		radio.setValue("id");
		radio.setLabel("nome");
		radio.setNome("pessoa");
		// selected is a Long compared with the id property, so only item 2 gets checked="true".
		radio.setSelected(Long.valueOf(2));
		abre(radio);
		radio.doEndTag();
		String html = saida();
		assertTrue(html.contains("<input type=radio name=\"pessoa\" value=\"1\"/>Ana<br>"));
		assertTrue(html.contains("<input type=radio name=\"pessoa\" checked=\"true\" value=\"2\"/>Bob &amp; &quot;Cia&quot;<br>"));
	}

	@Test
	public void pesquisaDaAjuda() throws Exception {
		// The term is in capitals with an accented letter. The expected result lists the Cadastro
		// page and leaves out Relatorios.
		request.setParameter("help_search_parameter", "F\u00cdSICAS");
		SearchTag busca = new SearchTag();
		abre(busca);
		busca.doEndTag();
		String html = saida();
		// The form action is the full request URL, built from the mock's default host and the
		// request URI.
		assertTrue(html.contains("<form name=\"help_auto_sender\" action=\"http://localhost/app/ajuda.jsp\">"));
		assertTrue(html.contains("<a href='index.html?search=itens/cadastro.html'>Cadastro</a>"));
		assertFalse(html.contains("Relatorios</a>"));

		pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
		request.setParameter("help_search_parameter", "inexistente");
		// The same tag instance is opened again, on a fresh page context.
		abre(busca);
		busca.doEndTag();
		assertTrue(saida().contains("Nenhum resultado encontrado!"));

		pc = new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
		// For a blank term, the output ends right after the script block, with no result list.
		request.setParameter("help_search_parameter", " ");
		abre(busca);
		busca.doEndTag();
		assertTrue(saida().endsWith("</script>\n"));
	}
}
