/*
 * JSP tag for a data column of a grid: when the tag closes it copies its attributes into a
 * CampoBean and appends it to the enclosing Table's column list, which Table renders later. Used
 * outside a Table it fails with a JspException.
 */
package gov.pr.celepar.framework.taglib.grid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Column of the enclosing Table that shows an attribute (nested with dots) of each record, optionally through a decorator class.
 */
public class Campo extends TagSupport {

	private static final long serialVersionUID = 1L;
	private String label;
	private String atributo;
	private String decorator;
	private String align;
	private String width;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAtributo() {
		return atributo;
	}

	public void setAtributo(String atributo) {
		this.atributo = atributo;
	}

	public String getDecorator() {
		return decorator;
	}

	public void setDecorator(String decorator) {
		this.decorator = decorator;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@Override
	public int doEndTag() throws JspException {

		// findAncestorWithClass walks up through every enclosing tag, so the Table need not be the
		// direct parent.
		Table parent = (Table)this.findAncestorWithClass(this, Table.class);

		if(parent == null)
			throw new JspException("A tag Campo deve obrigatoriamente estar dentro de uma TableTag.");

		// A new bean each time, so a container that reuses this tag handler cannot change columns
		// already added.
		CampoBean campoBean = new CampoBean();
		campoBean.setLabel(label);
		campoBean.setAtributo(atributo);
		campoBean.setDecorator(decorator);
		campoBean.setAlign(align);
		campoBean.setWidth(width);

		// Columns are rendered in the order their tags close.
		parent.getColunas().add(campoBean);

		return super.doEndTag();
	}

}
