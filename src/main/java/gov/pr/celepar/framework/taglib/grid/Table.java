/*
 * JSP tag that renders a list of records as an HTML table. doStartTag resets the shared fields,
 * and the tags in the body fill them. Lista sets the records, the Pagina and atributoId, Agrupador
 * sets the grouping, and Painel sets the pagination HTML through setPainel. doEndTag writes the
 * panel, then a header row, then one row per record with optional group heading rows, then the
 * panel again, and prints it all at once. Columns come from the ActionBean, CampoBean and
 * CheckBoxBean entries of colunas, in list order. Templates resolve %N placeholders through
 * replaceAtributos.
 */
package gov.pr.celepar.framework.taglib.grid;

import gov.pr.celepar.framework.util.Pagina;
import gov.pr.celepar.framework.util.Reflexao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Table extends TagPaginavel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * One pending placeholder replacement: where the key starts in the original string, the key
	 * text such as "%2", and the value to put there. Ordering is by position only, so
	 * replaceAtributos can apply the replacements left to right.
	 */
	private class PositionKeyValue implements Comparable<PositionKeyValue> {

		private int position;
		private String key;
		private String value;

		public PositionKeyValue(int position, String key, String value) {
			this.position = position;
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int compareTo(PositionKeyValue o) {
			if (this.getPosition() < o.getPosition()) {
				return -1;
			} else if(this.getPosition() > o.getPosition()) {
				return 1;
			}
			return 0;
		}
	}

	private static Logger logger = Logger.getLogger(Table.class);
	private String classTable;
	private String classTitulo;
	private String classLinha1;
	private String classLinha2;
	
	protected StringBuffer out;
	protected Collection collection;
	protected List<Object> colunas;
	protected String atributoId;
	/**
	 * Pagination HTML set through setPainel by a nested Painel; null or empty means no bar is
	 * printed.
	 */
	protected String painel;
	/**
	 * atributoId split on commas. Entry 0 supplies each row's id used in the cell div ids, and
	 * entry N-1 fills %N.
	 */
	private String[] atributos;
	protected Pagina pagina;
	/**
	 * Set by a nested Agrupador; null means no group heading rows.
	 */
	protected AgrupadorBean agrupadorBean;

	public String getClassTable() {
		return classTable;
	}

	public void setClassTable(String classTable) {
		this.classTable = classTable;
	}

	public String getClassTitulo() {
		return classTitulo;
	}

	public void setClassTitulo(String classTitulo) {
		this.classTitulo = classTitulo;
	}

	public String getClassLinha1() {
		return classLinha1;
	}

	public void setClassLinha1(String classLinha1) {
		this.classLinha1 = classLinha1;
	}

	public String getClassLinha2() {
		return classLinha2;
	}

	public void setClassLinha2(String classLinha2) {
		this.classLinha2 = classLinha2;
	}

	public StringBuffer getOut() {
		return out;
	}

	public void setOut(StringBuffer out) {
		this.out = out;
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	public List<Object> getColunas() {
		return colunas;
	}

	public void setColunas(List<Object> colunas) {
		this.colunas = colunas;
	}

	public String getAtributoId() {
		return atributoId;
	}

	public void setAtributoId(String atributoId) {
		this.atributoId = atributoId;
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
		return pagina;
	}
	
	protected void setPagina(Pagina pagina) {
		this.pagina = pagina;
	}
	
	public AgrupadorBean getAgrupadorBean() {
		return agrupadorBean;
	}

	public void setAgrupadorBean(AgrupadorBean agrupadorBean) {
		this.agrupadorBean = agrupadorBean;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int doStartTag() throws JspException {
		// Reset because a container may reuse a tag instance, so values from an earlier use must
		// not carry over.
		collection = null;
		colunas = new ArrayList<Object>();
		atributoId = null;
		painel = null;
		out = new StringBuffer();
		atributos = null;
		agrupadorBean = null;
		// The body holds the child tags that fill this state.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		
		Object idUltimo = null;
		// For example "id, nome" splits to {"id", " nome"}; each entry is trimmed where it is
		// used.
		atributos = atributoId.split(",");
		
		/////////////// CONFIGURACAO DA PAGINACAO
		
		
		if(painel != null && !painel.equals("")) {
			// When a Painel supplied a bar, it is printed both above and below the table.
			out.append(painel);
		}
		
		String strId;
		if(StringUtils.isEmpty(id)){
			// Without an id attribute, the table gets the fixed id list_tabela.
			strId = "list_tabela";
		}else{
			strId = id;
		}
		
		out.append("<table id=\"").append(strId).append("\" cellspacing=\"0\" width=\"100%\"");
		
		if(classTable != null && !classTable.equals("")) {
			out.append("class=\"").append(classTable).append("\" ");
		}
		
		out.append(">\n");
		
		out.append("\t<tr ");
		
		
		if(classTitulo != null && !classTitulo.equals("")) {
			out.append("class=\"").append(classTitulo).append("\" ");
		}
		
		out.append(">\n");
		
		out.append("\t\t");
		
		// One th per column, in colunas order, with align and width written only when not blank.
		// Entries of any other type get no header cell.
		Iterator itCabecalho = colunas.iterator();
		
		while(itCabecalho.hasNext()) {
			
			Object obj = itCabecalho.next();
			
			if(obj instanceof ActionBean) {
				ActionBean act = ((ActionBean)obj);
				out.append("<th");
				if(act.getAlign() != null && !act.getAlign().trim().equals(""))
					out.append(" align=\"").append(act.getAlign()).append("\"");
				if(act.getWidth() != null && !act.getWidth().trim().equals(""))
					out.append(" width=\"").append(act.getWidth()).append("\"");
				out.append(">").append(act.getLabel()).append("</th>");
			} else if (obj instanceof CampoBean) {
				CampoBean cpo = ((CampoBean)obj);
				out.append("<th");
				if(cpo.getAlign() != null && !cpo.getAlign().trim().equals(""))
					out.append(" align=\"").append(cpo.getAlign()).append("\"");
				if(cpo.getWidth() != null && !cpo.getWidth().trim().equals(""))
					out.append(" width=\"").append(cpo.getWidth()).append("\"");
				out.append(">").append(cpo.getLabel()).append("</th>");
			} else if(obj instanceof CheckBoxBean) {
				CheckBoxBean cbb = ((CheckBoxBean)obj);
				out.append("<th");
				if(cbb.getAlign() != null && !cbb.getAlign().trim().equals(""))
					out.append(" align=\"").append(cbb.getAlign()).append("\"");
				if(cbb.getWidth() != null && !cbb.getWidth().trim().equals(""))
					out.append(" width=\"").append(cbb.getWidth()).append("\"");
				out.append(">").append(cbb.getLabel()).append("</th>");
			}
			
		}
		
		out.append("\n\t</tr>\n");
		
		// A fresh Object equals no grouping value, null included, so the first record opens a
		// group heading.
		Object agrupador = new Object();
		
		int i = 0;
		
		Iterator itRegistros = collection.iterator();
		
		while(itRegistros.hasNext()) {
			Object registro = itRegistros.next();
			if(agrupadorBean != null) {
				try {
					Object grupo = Reflexao.invocaGetAninhado(registro, agrupadorBean.getAtributo().trim());
					// A heading row spanning all columns is written whenever the grouping value
					// differs from the previous record's. Records are not sorted here, so a value
					// that comes back later opens another heading.
					if(!ObjectUtils.equals(agrupador, grupo)) {
						agrupador = grupo;
						out.append("\t<tr>\n\t\t");
						out.append("<td colspan=\"").append(colunas.size()).append("\"");
						if(agrupadorBean.getClassAgrupador() != null)
							out.append(" class=\"").append(agrupadorBean.getClassAgrupador().trim()).append("\"");
						out.append(">\n\t\t\t");
						if(agrupadorBean.getLabel() != null)
							out.append("<strong>").append(agrupadorBean.getLabel().trim()).append(":&nbsp;</strong>");
						out.append(StringEscapeUtils.escapeHtml(ObjectUtils.toString(agrupador)));
						out.append("\n\t\t</td>");
						out.append("\n\t</tr>\n");
					}
				} catch(Exception ex) {
					throw new JspException("Erro ao gerar tabela da Tag Table. (Agrupador)", ex);
				}
			}
			out.append("\t<tr ");
			
			// Rows alternate between classLinha1 (first, third, ...) and classLinha2. A hover
			// handler swaps in list_cor_hover and restores the row class on mouse-out. A blank
			// class leaves that row with no class and no handlers.
			if(i++%2 == 0) {
				if(classLinha1 != null && !classLinha1.equals("")) {
					out.append("class=\"").append(classLinha1).append("\" ");
					out.append("onMouseOver=\"this.className = 'list_cor_hover'\" ");
					out.append("onMouseOut=\"this.className = '").append(classLinha1).append("'\" ");
				}
			} else {
				if(classLinha2 != null && !classLinha2.equals("")) {
					out.append("class=\"").append(classLinha2).append("\" ");
					out.append("onMouseOver=\"this.className = 'list_cor_hover'\" ");
					out.append("onMouseOut=\"this.className = '").append(classLinha2).append("'\" ");
				}
			}
			
			out.append(">\n");
			
			try {
				// Read once per record, before the cells, because every CampoBean cell's div id is
				// built from it.
				idUltimo = Reflexao.invocaGetAninhado(registro, atributos[0].trim());
			} catch(Exception ex) {
				throw new JspException("Erro ao gerar tabela da Tag Table.", ex);
			}
			
			Iterator it = colunas.iterator();
	
			while(it.hasNext()) {
				
				Object coluna = it.next();
			
				out.append("\t\t");
				if(coluna instanceof ActionBean) {
					ActionBean act = ((ActionBean)coluna);
					// The link template has each %N replaced with an HTML-escaped value. With
					// createOnClick true it goes into onClick instead of href.
					String temp = replaceAtributos(act.getLink(), registro);
					out.append("<td ");
					if(act.getAlign() != null && !act.getAlign().trim().equals(""))
						out.append("align=\"").append(act.getAlign()).append("\"");
					if(act.getWidth() != null && !act.getWidth().trim().equals(""))
						out.append(" width=\"").append(act.getWidth()).append("\"");
					out.append(" >");
					out.append("<a ");
					
					if(act.getCreateOnClick() != null
							&& act.getCreateOnClick()) {
						out.append("onClick=\"");
					} else {
						out.append("href=\"");
					}
					out.append(temp).append("\">");
					out.append("<img border=\"0\" src=\"").append(act.getImagem()).append("\" /> ");
					out.append("</a>");
					out.append("</td>");
				} else if (coluna instanceof CheckBoxBean) {
					CheckBoxBean cbb = ((CheckBoxBean)coluna);
					out.append("<td");
					if(cbb.getAlign() != null && !cbb.getAlign().trim().equals(""))
						out.append(" align=\"").append(cbb.getAlign()).append("\"");
					if(cbb.getWidth() != null && !cbb.getWidth().trim().equals(""))
						out.append(" width=\"").append(cbb.getWidth()).append("\"");
					
					out.append(" >");
					
					out.append("<input type=\"checkbox\" name=\"").append(cbb.getName()).append("\"");
					
					if(cbb.getId() != null && !cbb.getId().equals("")) {
						out.append(" id=\"").append(cbb.getId()).append("\"");
					}
					
					String tmp = cbb.getOnClick();
					
					if(tmp != null && !tmp.equals("")) {
						tmp = replaceAtributos(tmp, registro);
						out.append(" onClick=\"").append(tmp).append("\"");
					}
					
					String value = cbb.getValue();
					
					if(value != null && !value.equals("")) 
					{
						// The value attribute gets the escaped text. The unescaped text is kept
						// for the comparison below, so selected values or request parameters
						// containing special characters still match.
						out.append(" value=\"").append(replaceAtributos(value, registro)).append("\"");
						value = replaceAtributos(value, registro, false);
					}
					
					// marca o checkbox se o valor estiver entre os selecionados,
					// ou, sem selecionados, entre os parametros da requisicao
					
					if(cbb.getSelecionados() != null) {
						// Only String entries are compared, and the first match ends the search so
						// checked is written once.
						for(Object obj : cbb.getSelecionados()) {
							if(obj != null && obj instanceof String) {
								if(obj != null && obj.toString().equals(value)) {
									out.append(" checked=\"true\"");
									break;
								}
							}
						}
					} else {
						String[] values = pageContext.getRequest().getParameterValues(cbb.getName());
						if(values != null) {
							for(String selecionado : values) {
								if(selecionado != null && selecionado.equals(value)) {
									out.append(" checked=\"true\"");
									break;
								}
							}
						}
					}
					
					out.append(" />");
					
					out.append("</td>");
				} else if (coluna instanceof CampoBean) {
					CampoBean cpo = ((CampoBean)coluna);
					Object result = null;
					boolean decorado = false;
					try {
						
			        	// The nested property is read first. If a decorator class is named, a new
			        	// instance is created for each cell and its decorate(Object) method is
			        	// called reflectively with that value.
			        	result = Reflexao.invocaGetAninhado(registro, cpo.getAtributo());
			        	
			        	String classeDecorator = cpo.getDecorator();
			        	
			        	if(classeDecorator != null && !classeDecorator.trim().equals("")) {

			        		Object decorator = Reflexao.classForName(classeDecorator).newInstance();
			        		
			        		Method met = decorator.getClass().getMethod("decorate", Object.class);
			        		
			        		result = met.invoke(decorator, result); 
			        		decorado = true;
			        	}
			        	
					} catch(ClassNotFoundException e){
						// A ClassNotFoundException is only logged, and the cell falls back to the
						// undecorated value; any other failure aborts the tag.
						logger.error("Erro ao aplicar Decorator", e);
					} catch(Exception ex) {
						throw new JspException("Erro ao gerar tabela da Tag Table.", ex);
					}
					
					// Decorator output goes in as it is, so it may carry markup; plain values are
					// HTML-escaped.
					if(!decorado && result != null)
						result = StringEscapeUtils.escapeHtml(result.toString());
					
					// Empty or null results render as &nbsp; so the cell is never empty.
					if(result == null || result.equals(""))
						result = "&nbsp;";
			        	
        			// The div id joins the escaped row id and the attribute path: row id 7 and
        			// atributo "nome" give "7_nome".
        			result = "<div id=\"" + StringEscapeUtils.escapeHtml(String.valueOf(idUltimo)) + "_" + cpo.getAtributo() + "\">" + result + "</div>";
        			
					out.append("<td ");
					
					if(cpo.getAlign() != null && !cpo.getAlign().trim().equals(""))
						out.append(" align=\"").append(cpo.getAlign()).append("\"");
					if(cpo.getWidth() != null && !cpo.getWidth().trim().equals(""))
						out.append(" width=\"").append(cpo.getWidth()).append("\"");
					
					out.append(">").append(result).append("</td>");
				}
				out.append("\n");
			}
		
			out.append("\t</tr>\n");
		
		}
		
		out.append("</table>\n");
		
		
		/////////////// CONFIGURACAO DA PAGINACAO
		
		
		if(painel != null && !painel.equals("")) {
			out.append(painel);
		}
		
		try {
			// All markup is buffered and printed in one call; a write failure becomes a
			// JspException.
			pageContext.getOut().print(out.toString());
		} catch(Exception ex) {
			throw new JspException("Erro ao gerar tabela da Tag Table.", ex);
		}
		
		return super.doEndTag();
	}

	private String replaceAtributos(String original, Object obj) throws JspException {
		// Default form: substituted values are HTML-escaped.
		return replaceAtributos(original, obj, true);
	}

	/**
	 * Replaces each %N in original with the nested property named by atributos[N-1] of obj,
	 * escaped when escapar is true. All positions are found against the unchanged original and
	 * only then applied, so a substituted value that itself contains "%1" is not expanded again. A
	 * null original returns null.
	 */
	private String replaceAtributos(String original, Object obj, boolean escapar) throws JspException {
		
		String alterada = null;
		
		try {
			
			if(original != null) {
				
				alterada = original;
			
				List<PositionKeyValue> positionKeyValues = new ArrayList<PositionKeyValue>();
	
				// %N e substituido pelo valor do N-esimo atributo de atributoId
				for(int i = atributos.length; i > 0; i--) {
					
					// N runs from the highest index down; for each key, occurrences are found by
					// scanning from the end of a shrinking prefix.
					String key = "%" + i;
					
					String tmp = original;
					int position = -1;
					
					// Each pass takes the last occurrence and cuts the prefix there: "a%1b%1"
					// yields position 4, then 1.
					while ((position = tmp.indexOf(key)) >= 0) {
						position = tmp.lastIndexOf(key);
						tmp = tmp.substring(0, position) ;
						
						// The property is read again for every occurrence, and a null value
						// becomes the empty string.
						Object valor = Reflexao.invocaGetAninhado(obj, atributos[i-1].trim());
						
						String value = "";
						if (valor != null) {
								value = escapar ? StringEscapeUtils.escapeHtml(valor.toString()) : valor.toString();
						}
						positionKeyValues.add(new PositionKeyValue(position, key, value));
					}
				}
				if(!positionKeyValues.isEmpty()) {
					String anterior;
					String posterior;
					// incremento tracks how far later positions have shifted. Replacing "%1"
					// (length 2) at position 1 of "a%1b%1" with "xyz" adds 1, so the next key,
					// found at 4, is cut at 5, giving "axyzbxyz".
					int incremento = 0;
					Collections.sort(positionKeyValues);
					for (PositionKeyValue pkv : positionKeyValues) {
						anterior = alterada.substring(0, pkv.getPosition() +  incremento);
						posterior = alterada.substring(pkv.getPosition() +  incremento + pkv.getKey().length());
						alterada = anterior + pkv.getValue() + posterior;
						incremento += pkv.getValue().length() - pkv.getKey().length();
					}
				}
			}
		} catch(Exception ex) {
			// Any reflection failure is wrapped, so callers see a JspException.
			throw new JspException(ex);
		}
		
		return alterada;
	}

}
