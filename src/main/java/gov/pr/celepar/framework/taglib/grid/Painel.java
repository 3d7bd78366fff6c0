/*
 * JSP tag that builds the HTML pagination bar for the nearest enclosing TagPaginavel, such as
 * Table or Paginacao. When the tag ends it reads the parent's Pagina and works out the number of
 * pages. It writes a page-of-pages cell, plus the record total when enabled, and links to the
 * first, previous, next and last pages. The markup goes back to the parent through setPainel, and
 * the parent prints it.
 */
package gov.pr.celepar.framework.taglib.grid;

import gov.pr.celepar.framework.util.Pagina;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Painel extends TagSupport {
	
	private static final long serialVersionUID = -5468549068541936694L;
	private String classe;
	private String width;
	private String onClick;
	private String pagina;
	private String atributoIndice;
	private String exibirTotalRegistros;
	
	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getPagina() {
		return pagina;
	}

	public void setPagina(String pagina) {
		this.pagina = pagina;
	}
	
	public String getAtributoIndice() {
		return atributoIndice;
	}

	public void setAtributoIndice(String atributoIndice) {
		this.atributoIndice = atributoIndice;
	}
	
	public String getExibirTotalRegistros() {
		return exibirTotalRegistros;
	}

	public void setExibirTotalRegistros(String exibirTotalRegistros) {
		this.exibirTotalRegistros = exibirTotalRegistros;
	}

	@Override
	public int doStartTag() throws JspException {
		// An absent attribute is turned into "true"; geraPaginacao also treats any value other
		// than "false" (ignoring case) as showing the total.
		if(exibirTotalRegistros == null) {
			this.setExibirTotalRegistros("true");
		}
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException {
		TagPaginavel parent = (TagPaginavel)this.findAncestorWithClass(this, TagPaginavel.class);
		
		if(parent == null) {
			throw new JspException("A Tag painel deve obrigatoriamente estar dentro de uma tag Table ou Paginacao.");
		}
		
		Pagina pag = parent.getPagina();
		
		parent.setPainel(geraPaginacao(pag));
		
		return super.doEndTag();
	}

	private String geraPaginacao(Pagina pag) {
			
		StringBuffer out = new StringBuffer();
		
		boolean exibirTotalRegs = (getExibirTotalRegistros() == null || !"false".equalsIgnoreCase(getExibirTotalRegistros()));
		// Pages are the record total divided by the page size, rounded up: 45 records at 10 per
		// page give ceil(4.5) = 5. Zero records give 0, which is raised to 1 so the bar reads page
		// 1 of 1.
		int totalPaginas = (int)Math.ceil(pag.getTotalRegistros().doubleValue()/pag.getQuantidade().doubleValue());
		if(totalPaginas == 0)
			totalPaginas = 1;
		
		out.append("<table id=\"barra_paginacao\"");
		if(width != null) {
			out.append(" width=\"").append(width).append("\" ");
		} else {
			out.append(" width=\"100%\"");
		}
		out.append(">\n");
		out.append("\t<tr");
		
		if(getClasse() != null && !getClasse().equals("")) {
			out.append(" class=\"").append(getClasse()).append("\" ");
		}
		
		out.append(">\n");
		out.append("\t\t<td align=\"left\">");
		out.append("P&aacute;gina ").append(pag.getPaginaAtual()).append(" de ").append(totalPaginas);
		if(pag.getTotalRegistros() != null && pag.getTotalRegistros().intValue() > 0 && exibirTotalRegs) {
			out.append(" : (Total de ").append(pag.getTotalRegistros()).append(" registros)");
		}
		out.append("</td>\n");
		out.append("\t\t<td align=\"right\">");
		// Links to the first and previous pages appear only past page 1, and links to the next and
		// last pages only before the last page. The separator between the two groups is added only
		// when both appear, so page 1 of 1 gets no links.
		if(pag.getPaginaAtual().intValue() > 1) {
			out.append(criaIndice(Integer.valueOf(1), pag.getTotalRegistros(), "Primeira"));
			out.append(" | " );
			out.append(criaIndice(Integer.valueOf(pag.getPaginaAtual().intValue()-1), pag.getTotalRegistros(), "Anterior"));			
			if(pag.getPaginaAtual().intValue() < totalPaginas)
				out.append(" | " );
		}
		if(pag.getPaginaAtual().intValue() < totalPaginas) {
			out.append(criaIndice(Integer.valueOf(pag.getPaginaAtual().intValue()+1), pag.getTotalRegistros(), "Pr&oacute;xima"));
			out.append(" | " );
			out.append(criaIndice(Integer.valueOf(totalPaginas), pag.getTotalRegistros(), "&Uacute;ltima"));
		}
		out.append("</td>\n");
		out.append("\t</tr>\n");
		out.append("</table>\n");
		
		return out.toString();
	}

	/**
	 * Builds one link. When pagina has no %pagina marker, the index and total are appended as
	 * query parameters: pagina "lista.do?x=1", atributoIndice "pg", page 3 and total 45 give
	 * "lista.do?x=1&pg=3&totalRegistros=45". With the marker, %pagina and %total are replaced in
	 * place instead.
	 */
	private String criaIndice(Integer posicao, Integer total, String link) {
		
		StringBuffer ret = new StringBuffer("<a href=\"");
		
		if(pagina.indexOf("%pagina") == -1) {
			ret.append(pagina).append("&").append(atributoIndice).append("=").append(posicao).append("&totalRegistros=").append(total);
		} else {
			String tmp = pagina.replace("%pagina", posicao.toString()).replace("%total", total.toString());
			ret.append(tmp);
		}
		
		ret.append("\">").append(link).append("</a>");
		
		return ret.toString();
	}
}
