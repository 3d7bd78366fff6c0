/*
 * Holds one attribute of an Element and takes the parent's root, so the parent must not be null;
 * its XML is name='value' followed by a separating space.
 */
package gov.pr.celepar.framework.xml;

import java.io.Serializable;

/**
 * Representa um atributo de um elemento.
 * @see Element
 */
public class Attribute extends Node implements Serializable {
	private static final long serialVersionUID = -317120889802443557L;

	public Attribute(String name, String value, Element parent){
		this.name = name;
		this.value = normalize(value);
		this.parent = parent;
		this.root = parent.root;
	}


	@Override
	void mountXML(StringBuffer buf){
		buf.append(name).append("='").append(value).append("' ");
	}

}
