/*
 * Builds XML with Element and Attribute and compares the exact text produced. A DOM parser then
 * reads the attributes back with their original values.
 */
package gov.pr.celepar.framework.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class ElementTest {

	@Test
	public void montaXmlBemFormado() throws Exception {
		Element raiz = new Element("pessoas");
		// newEl returns the new child, and addAt returns the same element for chaining. Attribute
		// values go in single quotes, with ' written as &apos;.
		Element pessoa = raiz.newEl("pessoa").addAt("nome", "D'Avila \"Zeca\"").addAt(new Attribute("obs", "a<b & c", raiz));
		// addEl returns the element it was called on, which is why vazio becomes a sibling of
		// cidade under pessoa.
		pessoa.addEl("cidade", "Curitiba & Regiao").addEl("vazio");
		String xml = raiz.toXML();
		// Each closing tag is followed by a newline, except where a text child sits before its
		// closing tag, as in cidade.
		assertEquals("<pessoas><pessoa nome='D&apos;Avila &quot;Zeca&quot;' obs='a&lt;b &amp; c'>"
				+ "<cidade>Curitiba &amp; Regiao</cidade>\n<vazio></vazio>\n</pessoa>\n</pessoas>\n", xml);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		org.w3c.dom.Element p = (org.w3c.dom.Element) doc.getDocumentElement().getFirstChild();
		assertEquals("D'Avila \"Zeca\"", p.getAttribute("nome"));
		assertEquals("a<b & c", p.getAttribute("obs"));
	}

	@Test
	public void elementoInvisivelMostraSoOsFilhos() {
		// With false, the element's own tags are left out and only its children are written. A
		// null text gives an empty element.
		Element grupo = new Element("grupo", false);
		grupo.addEl("a", "1").addEl("b", null);
		assertEquals("<a>1</a>\n<b></b>\n", grupo.toXML());
	}
}
