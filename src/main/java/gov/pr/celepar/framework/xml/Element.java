package gov.pr.celepar.framework.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Representa um elemento da árvore XML. Possui Element e Attribute filhos.
 */
public class Element extends Node implements Serializable {
	private static final long serialVersionUID = 5618875937309506197L;
	public Vector<Element> elementos = new Vector<Element>();
	private Vector<Attribute> atributos = new Vector<Attribute>();
	private boolean visible = true;
	
	public Element(String nome, boolean visible) {
		// An invisible element prints only its children, with no tags of its own and no value.
		this(nome, "", null);
		this.visible = visible;
	}

	public Element(String nome) {
		this(nome, "", null);
	}

	public Element(String nome, Element pai) {
		this(nome, "", pai);
	}

	/**
	 * This constructor leaves parent and root unset.
	 */
	public Element(String nome, String valor) {
		this.name = nome;
		this.value = normalize(valor);
	}

	public Element(String nome, String valor, Element pai) {
		this.name = nome;
		this.value = normalize(valor);
		this.parent = pai;
		if (pai != null) {
			this.root = pai.root;
		}
	}

	/**
	 * Adiciona um Element filho sem criar.
	 */
	public Element addEl(Element el){
		if(elementos==null){
			elementos = new Vector<Element>();
		}
		// The added element keeps its own parent and root; they are not reassigned here.
		elementos.addElement(el);
		return this;
	}

	/**
	 * adiciona um Element filho de nome "nome" e valor "valor"
	 * @param nome
	 * @param valor
	 * @return este Element
	 */
	public Element addEl(String nome, String valor){
		if(elementos==null){
			elementos = new Vector<Element>();
		}
		elementos.addElement(new Element(nome, valor, this));
		return this;
	}

	/**
	 * adiciona um Element sem valor
	 * @param nome
	 * @return este Element
	 * @see Element
	 */
	public Element addEl(String nome){
		return addEl(nome, "");
	}

	/**
	 * Cria um Element e adiciona aos elementos deste, retorna o Element criado
	 * @param nome
	 * @return o Element criado
	 */
	public Element newEl(String nome){
	Element newel = new Element(nome, this);
	// Unlike addEl, there is no null check here, so after setElementos(null) this throws.
	elementos.addElement(newel);
	return newel;
	}

	/**
	 * Adiciona um atributo de nome "nome" e valor "valor".
	 * @see Attribute
	 * @param nome
	 * @param valor
	 * @return este Element
	 */
	public Element addAt(String nome, String valor){
		if(atributos==null){
			atributos = new Vector<Attribute>();
		}
		atributos.addElement(new Attribute(nome, valor, this));
		return this;
	}
	
	/**
	 * Adiciona um atributo já criado.
	 */
	public Element addAt(Attribute at){
		// A new Attribute is built from the name and value, so the value goes through normalize
		// again.
		return addAt(at.name, at.value);
	}

	/**
	 * Implementação do método que gera o xml em tags
	 */
	@Override
	void mountXML(StringBuffer buf){
		Enumeration enu = null;
		if (this.visible){
			buf.append('<').append(this.name).append(' ');
			enu = atributos.elements();
			while(enu.hasMoreElements())
				((Attribute) enu.nextElement()).toXML(buf);
			// Removes the space appended after the name or after the last attribute, so "<a "
			// becomes "<a".
			buf.setLength(buf.length()-1);
			buf.append(">").append(this.value);
		}
		// Children are written in insertion order whether or not this element is visible.
		enu = elementos.elements();
		Element el = null;
		while(enu.hasMoreElements()){
			el = (Element) enu.nextElement();
			el.toXML(buf);
		}
		if (this.visible){
			buf.append("</").append(this.name).append(">\n");
		}
	}

	
	public Vector getElementos() {
		return this.elementos;
	}

	
	public void setElementos(Vector<Element> elementos) {
		this.elementos = elementos;
	}

}
