/*
 * JSP tag that copies its grouping settings into a new AgrupadorBean and hands it to the enclosing
 * Table when the tag ends. Table then adds a heading row each time the nested property named by
 * atributo changes from one record to the next. Used outside a Table, doEndTag throws.
 */
package gov.pr.celepar.framework.taglib.grid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Agrupador extends TagSupport {

	private static final long serialVersionUID = 3042922156405343378L;
	private String atributo;
	private String label;
	private String classAgrupador;
	
	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getClassAgrupador() {
		return classAgrupador;
	}

	public void setClassAgrupador(String classAgrupador) {
		this.classAgrupador = classAgrupador;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int doEndTag() throws JspException {
		
		Table parent = (Table)this.findAncestorWithClass(this, Table.class);
		
		if(parent == null)
			throw new JspException("A tag Agrupador deve obrigatoriamente estar dentro de uma TableTag.");
		
		AgrupadorBean agrupadorBean = new AgrupadorBean();
		agrupadorBean.setAtributo(atributo);
		agrupadorBean.setClassAgrupador(classAgrupador);
		agrupadorBean.setLabel(label);
		
		// Table keeps one grouping only, so a second Agrupador inside the same Table replaces the
		// first.
		parent.setAgrupadorBean(agrupadorBean);
		
		return super.doEndTag();
	}

}
