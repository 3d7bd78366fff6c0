package gov.pr.celepar.framework.taglib.grid;

/**
 * Copy of the Action tag attributes that Table keeps until it renders: a link column whose %N placeholders take the row's values.
 */
class ActionBean {

	private String label;
	private String link;
	private String imagem;
	/**
	 * A Boolean rather than a boolean, so an unset attribute stays null and can be told apart from
	 * false.
	 */
	private Boolean createOnClick;
	private String align;
	private String width;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public Boolean getCreateOnClick() {
		return createOnClick;
	}

	public void setCreateOnClick(Boolean createOnClick) {
		this.createOnClick = createOnClick;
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
