package gov.pr.celepar.framework.taglib;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Tag customizada para agrupamento de elementos.<br>
 * <br>
 * Esta tag agrupa elementos da página que são tratados como um elemento único, um bloco <code>&lt;div&gt;clique aqui&lt;/div&gt;</code> é inserido que quando clicado esconde/apresenta o agrupamento.
 */
public class GroupTag extends TagSupport {

	private static final long serialVersionUID = 208792419072370817L;
	
	/**
	 * Request attribute used to write the setGrupoAberto script only once per request, however
	 * many groups the page has.
	 */
	protected static String INIT_FLAG = GroupTag.class.getName()+".ATTR";
	
	/**
	 * Icone com o sinal de soma
	 */
	protected static String ICON_MAIS = "images/icon_grouptag_mais.png";
	
	/**
	 * Icone com o sinal de subtracao
	 */
	protected static String ICON_MENOS = "images/icon_grouptag_menos.png";
	
	/**
	 * Título do agrupamento.<br>
	 * Este título será mostrado no link e sempre visível.
	 */
	private String titulo;
	
	/**
	 * Texto que será mostrado caso o agrupamento seja definido como vazio.<br>
	 * Quando vazio o agrupamento não possui conteúdo.<br>
	 * <br>
	 * O trecho <code>{titulo}</code> é substituído pelo título informado. Caso o atributo <code>textoVazio</code> seja <code>null</code> ou uma string vazia, será mostrado apenas o título.
	 */
	private String textoVazio = "{titulo} - Não possui";
	
	/**
	 * Classe CSS que será aplicada na tag: div
	 */
	private String cssClass;
	
	/**
	 * Indica que este agrupamento não contém elementos dentro dele.
	 */
	private boolean vazio = false;
	
	/**
	 * Indica se este agrupamento deve ser inicíalizado aberto.<br>
	 * O padrão é: <code>false</code>
	 */
	private boolean aberto = false;
	
	/**
	 * Mantém a lista de IDs para validação da geração dos grupos em tempo de execução
	 */
	private Set<String> ids = new HashSet<String>(10);
	
	/**
	 * An empty group returns SKIP_BODY at start and opens no content div, so no closing tag is
	 * written here.
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			if(!this.vazio) {
				// fechamento da <div>
				JspWriter out = pageContext.getOut();
				out.write("\n</div>");
			}
			return EVAL_PAGE;
		}
		catch(Exception e) {
			throw new JspException(e.getMessage());
		}
	}
	
	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			
			//gerador de ID
			while(StringUtils.isEmpty(this.id) || (this.ids.contains(this.id))) {
				this.id = this.genRandomId("_hg");
			}
			this.ids.add(this.id);
			
			String idImg = this.id + "_img";
			
			//gerar Javascript que será reutilizado nos sequentes grupos
			if(this.pageContext.getRequest().getAttribute(INIT_FLAG) == null) {
				out.write(this.gerarJavaScript());
				this.pageContext.getRequest().setAttribute(INIT_FLAG, true);
			}
			
			out.write(String.format("<div class=\"%s\"", this.cssClass));
			if(!this.vazio) {
				// The header toggles the group by checking the current display of the content div
				// with the same id.
				out.write(String.format(" style=\"cursor: pointer;\" onClick=\"javascript: setGrupoAberto('%s', document.getElementById('%s').style.display == 'none');return false;\"", this.id, this.id));
			}
			out.write('>');
			
			if(!this.vazio) {
				out.write(String.format("<img id=\"%s\" src=\"%s\" style=\"vertical-align: middle;\" />", idImg, (this.aberto ? this.getUrlImagemMenos() : this.getUrlImagemMais())));
				out.write("&nbsp;");
			}
			
			if(this.vazio && !StringUtils.isEmpty(this.textoVazio)) {
				// The title is put in literally, so a $ or backslash in it stays as written.
				out.write(this.textoVazio.replace("{titulo}", this.titulo));
			} else {
				out.write(this.titulo);
			}
			out.write("</div>");
			
			//se vazio não iniciar um agrupamento
			if(this.vazio) {
				return SKIP_BODY;
			}
			
			out.write("<div");
			
			// A closed group starts hidden with display:none; the icon chosen above must match
			// that state.
			if(!this.aberto) {
				out.write(" style=\"display:none;\"");
			}
			
			out.write(" id=\"");
			out.write(this.id);
			out.write("\">\n");
			return EVAL_BODY_INCLUDE;
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
	}
	
	/**
	 * Retorna ID aleatório para ser aplicado em algum componente.
	 * @param prefix
	 * @return
	 */
	private String genRandomId(String prefix) {
		// Gives the prefix followed by a number from 0 to 999999, e.g. "_hg48213".
		return prefix+((int)(Math.random()*1000000));
	}
	
	/**
	 * Gera o script do JavaScript para gerenciar os grupos desta página
	 * @return Script JavaScript
	 */
	protected String gerarJavaScript() throws JspException {
		return "\n<script language=\"JavaScript\">"
		
				+"function setGrupoAberto(id, open){" +
						"document.getElementById(id).style.display=(open ? '' : 'none');" +
						String.format("document.getElementById(id + '_img').src=(open ? '%s' : '%s');", this.getUrlImagemMenos(), this.getUrlImagemMais()) +
					"}"
				
				+"</script>\n";
	}
	
	/**
	 * Retorna o caminho da imagem que possui o sinal de soma.
	 * @return URL do Ícone "mais"
	 */
	protected String getUrlImagemMais() throws JspException {
		return GroupTagUtil.resolveUrl(ICON_MAIS, null, pageContext);
	}
	
	/**
	 * Retorna o caminho da imagem que possui o sinal de subtração.
	 * @return URL do Ícone "menos"
	 */
	protected String getUrlImagemMenos() throws JspException {
		return GroupTagUtil.resolveUrl(ICON_MENOS, null, pageContext);
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getTextoVazio() {
		return textoVazio;
	}
	public void setTextoVazio(String textoVazio) {
		this.textoVazio = textoVazio;
	}
	
	/**
	 * Classe CSS que será aplicada na tag: div
	 */
	public String getCssClass() {
		return this.cssClass;
	}
	
	/**
	 * Classe CSS que será aplicada na tag: div
	 */
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
	
	/**
	 * Indica que este agrupamento não contém elementos dentro dele.
	 */
	public boolean isVazio() {
		return this.vazio;
	}
	/**
	 * Indica que este agrupamento não contém elementos dentro dele.
	 */
	public void setVazio(boolean vazio) {
		this.vazio = vazio;
	}
	
	/**
	 * Indica se este agrupamento deve ser inicíalizado aberto.<br>
	 * O padrão é: <code>false</code>
	 */
	public boolean isAberto() {
		return this.aberto;
	}
	
	/**
	 * Indica se este agrupamento deve ser inicíalizado aberto.<br>
	 * O padrão é: <code>false</code>
	 */
	public void setAberto(boolean iniciadoAberto) {
		this.aberto = iniciadoAberto;
	}
	
	/**
	 * Getter do ID do agrupamento
	 * @return value
	 */
	public String getId() {
		return id;
	}
	/**
	 * Setter do ID do agrupamento
	 * @param value Novo valor a ser atribuido
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Classe que possui alguns métodos utéis para serem usadas por esta TAG
	 * @see GroupTag
	 */
	static class GroupTagUtil {
		
		/**
		 * Valid scheme chars used to parse URL schemes.<br />
		 */
		protected static final String VALID_SCHEME_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+.-";
		
		/**
		 * Monta um caminho relativo para a <code>url</code>.<br>
		 * URLs absolutas são retornadas sem alteração.
		 * @param url Caminho a ser montado de forma relativa, a partir do <code>context</code>
		 * @param context Caminho base para montagem do caminho relativo, obrigátoriamente deve ser iniciado com <code>/</code>
		 * @return caminho relativo de acordo com os parâmetros fornecidos.
		 * @throws JspTagException Caso a url ou o contexto não comecem com uma barra.
		 */
		public static String resolveUrl(String url, String context, PageContext pageContext) throws JspException {
			// Absolute URLs are returned unchanged; for relative ones a context of null adds the
			// application context path only when the URL starts with "/".
			if(isAbsoluteUrl(url)) {
				return url;
			}
			
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			
			if(context == null) { //sem contexto
				if(!url.startsWith("/")) { //não possui a barra para retornar um caminho absoluto
					return url;
				}
				
				return request.getContextPath() + url;
			} else { //possui um contexto definido
				// With a context, both context and url must start with "/"; a context of "/" adds
				// nothing.
				if(!context.startsWith("/") || !url.startsWith("/")) {
					throw new JspTagException("[IMPORT_BAD_RELATIVE] Erro ao monta caminho relativo");
				} else if(context.equals("/")) { //root
					return url;
				} else { //paths comuns
					return context + url;
				}
			}
		}
		
		/**
	     * Indica se a URL informada é ou não absoluta.
	     * @param url URL a ser checada
	     * @return <code>true</code> caso a URL seja absoluta ou <code>false</code> caso a URL seja relativa
	     */
	    public static boolean isAbsoluteUrl(String url) {
	        int colonPos;
	        if (url == null) {
	            return false;
	        }
	        
	        // A URL counts as absolute when everything before its first colon is a scheme
	        // character, e.g. "http:" passes and "a b:" fails; a leading colon passes too, because
	        // the loop does not run.
	        if((colonPos = url.indexOf(":")) == -1) {
	        	return false;
	        }
	        
	        for (int i = 0; i < colonPos; i++) {
	            if (VALID_SCHEME_CHARS.indexOf(url.charAt(i)) == -1) {
	                return false;
	            }
	        }
	
	        return true;
	    }
		
	}
	
}
