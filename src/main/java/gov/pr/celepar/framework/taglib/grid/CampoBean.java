package gov.pr.celepar.framework.taglib.grid;

/**
 * Copy of the Campo tag attributes that Table keeps until it renders: a column showing a (possibly nested) attribute of each row, optionally through a decorator.
 */
class CampoBean {

	private String label;
	/**
	 * Dotted for nested properties.
	 */
	private String atributo;
	/**
	 * The decorator is a class through which the value is shown.
	 */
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

}
