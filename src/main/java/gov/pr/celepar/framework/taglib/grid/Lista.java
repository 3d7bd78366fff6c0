/*
 * JSP tag that feeds a Pagina into the enclosing Table when it ends. It sets the Table's records
 * from the page, the Pagina that a Painel later reads, and the comma-separated atributoId list
 * whose entries fill the %N placeholders. Table.doStartTag clears these fields first, so this tag
 * belongs in the Table body.
 */
package gov.pr.celepar.framework.taglib.grid;

import gov.pr.celepar.framework.util.Pagina;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Lista extends TagSupport {

	private static final long serialVersionUID = 5719083998399116995L;
	private Pagina bean;
	private String atributoId;


	public Pagina getBean() {
		return bean;
	}

	public void setBean(Pagina bean) {
		this.bean = bean;
	}
	
	public String getAtributoId() {
		return atributoId;
	}

	public void setAtributoId(String atributoId) {
		this.atributoId = atributoId;
	}

	@Override
	public int doEndTag() throws JspException {
		Table parent = (Table)this.findAncestorWithClass(this, Table.class);
		
		if(parent == null)
			throw new JspException("A Tag Lista deve obrigatoriamente estar dentro de uma TableTag.");
		
		parent.setCollection(bean.getRegistros());
		parent.setPagina(bean);
		parent.setAtributoId(atributoId);
		return super.doEndTag();
	}

}
