package gov.pr.celepar.framework.xml;

/**
 * No da arvore XML: o que Element e Attribute tem em comum.
 */
public abstract class Node {

	protected String name;
	protected String value;
	protected Element parent;
	protected Element root;

	/**
	 * Escapa os caracteres especiais do XML, para que o texto gerado seja bem formado. Null
	 * resulta em "". Entidades ja escapadas sao mantidas, pois um valor pode passar aqui de novo
	 * (Element.addAt(Attribute)).
	 */
	protected static String normalize(String texto) {
		if (texto == null) {
			return "";
		}
		// The lookahead skips an & that already starts a named or decimal entity, so "&amp;" stays
		// and "a & b" becomes "a &amp; b". Hex references such as "&#x41;" are escaped again.
		return texto.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+);)", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	abstract void mountXML(StringBuffer buf);

	/**
	 * Subclasses write into one shared buffer, so a whole tree is built in a single pass.
	 */
	void toXML(StringBuffer buf) {
		mountXML(buf);
	}

	/**
	 * Gera o texto XML deste no e de seus filhos.
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		toXML(buf);
		return buf.toString();
	}
}
