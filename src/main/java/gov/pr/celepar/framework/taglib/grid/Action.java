/*
 * JSP tag for a link column of a grid: when the tag closes it copies its attributes into an
 * ActionBean and appends it to the enclosing Table's column list, which Table renders later. Used
 * outside a Table it fails with a JspException.
 */
package gov.pr.celepar.framework.taglib.grid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Link column of the enclosing Table: %N in link takes the N-th value of the Lista's atributoId.
 */
public class Action extends TagSupport {

	private static final long serialVersionUID = 1L;
	private String label;
	private String link;
	private String imagem;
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

	@Override
	public int doEndTag() throws JspException {

		// findAncestorWithClass walks up through every enclosing tag, so the Table need not be the
		// direct parent.
		Table parent = (Table)this.findAncestorWithClass(this, Table.class);

		if(parent == null)
			throw new JspException("A tag Action deve obrigatoriamente estar dentro de uma TableTag.");

		// A new bean each time, so a container that reuses this tag handler cannot change columns
		// already added.
		ActionBean actionBean = new ActionBean();
		actionBean.setLabel(label);
		actionBean.setLink(link);
		actionBean.setImagem(imagem);
		actionBean.setCreateOnClick(createOnClick);
		actionBean.setAlign(align);
		actionBean.setWidth(width);

		// Columns are rendered in the order their tags close.
		parent.getColunas().add(actionBean);

		// TagSupport.doEndTag returns EVAL_PAGE, so the rest of the page is still processed.
		return super.doEndTag();
	}

}
