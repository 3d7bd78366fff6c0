/*
 * JSP tag for a check box column of a grid: when the tag closes it copies its attributes into a
 * CheckBoxBean and appends it to the enclosing Table's column list, which Table renders later.
 * Used outside a Table it fails with a JspException.
 */
package gov.pr.celepar.framework.taglib.grid;

import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Check box column of the enclosing Table, checked for the values in selecionados or, without them, in the request parameters.
 */
public class CheckBox extends TagSupport {

	private static final long serialVersionUID = 1L;
	private String label;
	private String name;
	private String value;
	private String onClick;
	private Collection selecionados;
	private String align;
	private String width;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public Collection getSelecionados() {
		return selecionados;
	}

	public void setSelecionados(Collection selecionados) {
		this.selecionados = selecionados;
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
			throw new JspException("A tag CheckBox deve obrigatoriamente estar dentro de uma TableTag.");

		// A new bean each time, so a container that reuses this tag handler cannot change columns
		// already added.
		CheckBoxBean checkBoxBean = new CheckBoxBean();
		checkBoxBean.setLabel(label);
		checkBoxBean.setName(name);
		// id is not declared here; it is TagSupport's id field, set from the tag's id attribute.
		checkBoxBean.setId(id);
		checkBoxBean.setValue(value);
		checkBoxBean.setOnClick(onClick);
		// Stays null when the tag has no selecionados attribute.
		checkBoxBean.setSelecionados(selecionados);
		checkBoxBean.setAlign(align);
		checkBoxBean.setWidth(width);

		// Columns are rendered in the order their tags close.
		parent.getColunas().add(checkBoxBean);

		// TagSupport.doEndTag returns EVAL_PAGE, so the rest of the page is still processed.
		return super.doEndTag();
	}

}
