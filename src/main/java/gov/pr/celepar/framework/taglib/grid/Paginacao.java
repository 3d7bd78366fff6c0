/*
 * JSP tag that renders only a pagination bar, with no table. doStartTag clears the buffer and the
 * panel. A nested Painel then reads the bean through getPagina and stores its HTML through
 * setPainel. doEndTag prints that HTML, and throws when no Painel supplied any.
 */
package gov.pr.celepar.framework.taglib.grid;

import gov.pr.celepar.framework.util.Pagina;

import javax.servlet.jsp.JspException;

public class Paginacao extends TagPaginavel {

	private static final long serialVersionUID = 1625084324378227739L;
	
	private Pagina bean;
	protected StringBuffer out;
	protected String painel;

	public Pagina getBean() {
		return bean;
	}

	public void setBean(Pagina bean) {
		this.bean = bean;
	}
	
	public StringBuffer getOut() {
		return out;
	}

	public void setOut(StringBuffer out) {
		this.out = out;
	}

	public String getPainel() {
		return painel;
	}

	@Override
	public void setPainel(String painel) {
		this.painel = painel;
	}

	@Override
	protected Pagina getPagina() {
		return bean;
	}
	
	@Override
	public int doStartTag() throws JspException {
		// Cleared at each start because a container may reuse a tag instance, and a panel left
		// from an earlier use would otherwise be printed.
		painel = null;
		out = new StringBuffer();
		// The body holds the child tags that fill this state.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		
		if(painel == null || painel.equals("")) {
			throw new JspException("Erro ao gerar Paginacao: Necessario possuir tag Painel.");
		}
		
		out.append(painel);
		
		try {
			pageContext.getOut().print(out.toString());
		} catch(Exception ex) {
			throw new JspException("Erro ao gerar Paginacao:", ex);
		}
		
		return super.doEndTag();
	}

}
