/*
 * Plain holder for one check box column, filled by the CheckBox tag when it closes and read by
 * Table when it renders. It has no logic; every field is copied as given.
 */
package gov.pr.celepar.framework.taglib.grid;

import java.util.Collection;

/**
 * Copy of the CheckBox tag attributes that Table keeps until it renders: a check box column, checked for the values in selecionados.
 */
class CheckBoxBean {

	private String label;
	private String name;
	/**
	 * Carries the tag's id attribute, which the CheckBox tag takes from TagSupport rather than
	 * from a field of its own.
	 */
	private String id;
	private String value;
	private String onClick;
	/**
	 * Null when the tag gave no selecionados attribute.
	 */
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

}
