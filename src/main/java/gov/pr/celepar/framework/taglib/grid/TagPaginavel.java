package gov.pr.celepar.framework.taglib.grid;

import gov.pr.celepar.framework.util.Pagina;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag que pode conter um Painel de paginacao: fornece a pagina atual e recebe o painel gerado.
 */
public abstract class TagPaginavel extends TagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * The page the paging panel is built from.
	 */
	protected abstract Pagina getPagina();

	/**
	 * Receives the generated panel markup for this tag to output.
	 */
	public abstract void setPainel(String painel);
}
