/*
 * Struts form bean carrying everything the example page posts, all as strings: the edited person's
 * id, name and city, the list filter and page number, and the queue message text. ExemploAction
 * reads, parses and clears these fields itself; only the name is validated, and only when the
 * action calls validaForm.
 */
package gov.pr.celepar.exemplo;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class PessoaForm extends org.apache.struts.action.ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text; an empty id means a new record, and the action parses it with Long.valueOf.
	 */
	private String id;
	private String nome;
	private String cidade;
	private String filtro;
	/**
	 * Page number as typed; the action falls back to 1 when it is missing or not all digits.
	 */
	private String pagina;
	private String texto;

	/** Checked by the action with validaForm when it saves (the mapping does not validate). */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors erros = new ActionErrors();
		// isBlank also rejects names of only spaces, which would be saved empty after the action
		// trims them.
		if (StringUtils.isBlank(nome))
			erros.add("nome", new ActionMessage("exemplo.nome.obrigatorio"));
		return erros;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNome() { return nome; }
	public void setNome(String nome) { this.nome = nome; }
	public String getCidade() { return cidade; }
	public void setCidade(String cidade) { this.cidade = cidade; }
	public String getFiltro() { return filtro; }
	public void setFiltro(String filtro) { this.filtro = filtro; }
	public String getPagina() { return pagina; }
	public void setPagina(String pagina) { this.pagina = pagina; }
	public String getTexto() { return texto; }
	public void setTexto(String texto) { this.texto = texto; }
}
