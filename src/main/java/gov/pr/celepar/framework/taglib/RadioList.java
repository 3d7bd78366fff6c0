/*
 * Renders, in doEndTag, one radio input and label per element of itens. It looks up each element's
 * value and label through public no-argument getters whose names come from the value and label
 * attributes, found by reflection. The element whose value equals selected is checked. All markup
 * is built in a buffer and written to the page in one call.
 */
package gov.pr.celepar.framework.taglib;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Gera uma lista de buttons tipo radio a partir de um objeto collection
 */
public class RadioList extends BodyTagSupport {

  private static final long serialVersionUID = -5156468612812965528L;
  private Collection itens;
  private String label;
  private String value;
  private String classe;
  /**
   * Matched with equals against each element's value, so types must agree: Integer 3 does not
   * match String "3".
   */
  private Object selected;
  private String nome;

  public String getClasse() {
    return classe;
  }

  public void setClasse(String classe) {
    this.classe = classe;
  }

  public Collection getItens() {
    return itens;
  }

  public void setItens(Collection itens) {
    this.itens = itens;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Object getSelected() {
    return selected;
  }

  public void setSelected(Object selected) {
    this.selected = selected;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  public int doEndTag() throws JspException {
    StringBuffer out = new StringBuffer();
    Iterator it = itens.iterator();

    while (it.hasNext()) {
      Object obj = it.next();
      Class cls = obj.getClass();
      String select;

      // The getter name is built from the property name, so "codigo" becomes "getCodigo"; an empty
      // value or label attribute makes substring fail.
      String metodoValue = "get" + value.substring(0, 1).toUpperCase()
          + value.substring(1);
      String metodoLabel = "get" + label.substring(0, 1).toUpperCase()
          + label.substring(1);

      try {
        Method metValue = cls.getMethod(metodoValue);
        Method metLabel = cls.getMethod(metodoLabel);
        Object val = metValue.invoke(obj);
        Object lbl = metLabel.invoke(obj);

        // Every element whose value equals selected gets checked, not just the first one.
        if (val.equals(selected))
          select = " checked=\"true\"";
        else
          select = "";

        out.append("<input type=radio name=\"" + getNome() + "\"");
        out.append(select + " value=\"");
        // Values and labels are HTML-escaped after String.valueOf, so a null label prints "null".
        out.append(StringEscapeUtils.escapeHtml(String.valueOf(val)));
        out.append("\"");
        if ((classe != null) && !classe.equals(""))
          out.append(" class=\"" + classe + "\"");
        out.append("/>");
        out.append(StringEscapeUtils.escapeHtml(String.valueOf(lbl)) + "<br>\n");
      } catch (Exception e) {
        // Any lookup or invocation failure, such as a missing getter, aborts the tag; nothing
        // reaches the page because output is still buffered.
        throw new JspException("Erro ao gerar RadioList.", e);
      }
    }

    out.append("\n");

    try {
      pageContext.getOut().write(out.toString());
    } catch (Exception ex) {
      throw new JspException("Erro ao escrever RadioList na pagina.", ex);
    }

    // Returns the superclass result, EVAL_PAGE, so the rest of the page is processed.
    return super.doEndTag();
  }

}
