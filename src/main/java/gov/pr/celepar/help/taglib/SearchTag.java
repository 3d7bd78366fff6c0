/*
 * Renders a help search form that submits back to the current page and, when the request carries a
 * non-blank term, lists the help pages containing it as links. doEndTag first sets subNivelPath,
 * js_menu_file and search_directory from the session; searchFiles reads those fields, so they must
 * be set before it runs. searchFiles parses the menu script into name/path maps through getItens
 * and resolves each path against the help folder. It then reads each page, strips tags, decodes
 * accented entities, uppercases the text and keeps the pages whose text contains the term.
 */
package gov.pr.celepar.help.taglib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SearchTag extends TagSupport
{

	private static final long	serialVersionUID	= 8435958821518829164L;
	
	private final String		HELP_SEARCH_FIELD = "help_search_parameter";
	private final String		HELP_SUBNIVEL_PATH = "help_subNivelUser";
	private final String		JS_MENU_PATH = "/js/help";
	private String 				search_directory = null;
	private String 				subNivelPath= null;
	private String 				js_menu_file= null;
	
	/**
     * Atributo que recebe o conteudo do formulario.
     */
    private String				conteudo	= null;

    public String getConteudo()
    {
        return conteudo;
    }

    public void setConteudo( String conteudo )
    {
    	this.conteudo = conteudo;
    }
	
	/**
	 * Metodo sem uso
	 */
	@Override
	public int doStartTag() throws JspException
	{
		// The tag body is never evaluated; all output is written in doEndTag.
		return TagSupport.SKIP_BODY;
	}

	/**
	 * Metodo que desenha o form
	 */
	@Override
	public int doEndTag() throws JspException
	{
		try
		{
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HttpSession session = request.getSession();
			StringBuffer sb = new StringBuffer();

			/*
			 * Monta o form a ser exibido na tela
			 */

			String pageURL = request.getRequestURL().toString();
			String searchParameter = request.getParameter(HELP_SEARCH_FIELD);			
			// With no session attribute the sub-level is empty, giving js_menu_file "menuitens.js"
			// and search_directory "/help//itens".
			subNivelPath = session.getAttribute(HELP_SUBNIVEL_PATH) == null ? "" : (String) session.getAttribute(HELP_SUBNIVEL_PATH);
			js_menu_file = "menuitens" + subNivelPath + ".js";
			// These instance fields are overwritten on every request and must be set here, before
			// searchFiles reads them.
			search_directory = "/help/" + subNivelPath + "/itens";

			sb.append(printForm(pageURL));
			// A missing or whitespace-only term shows only the form, without searching.
			if (searchParameter != null && searchParameter.trim().length() > 0){
				ArrayList<HashMap> searchResults = searchFiles(searchParameter);

				if (searchResults.size() < 1){
					sb.append("Nenhum resultado encontrado!");
				}
				else{
					sb.append("Resultado(s) encontrado(s) para a pesquisa fornecida. <br><br>\n");
				}

				// Each map carries the "name" and "path" keys filled by getItens; both are
				// appended to the link as they are.
				for (HashMap searchResult : searchResults){
					sb
							.append("<a href='index.html?search=")
							.append(searchResult.get("path"))
							.append("'>")
							.append(searchResult.get("name"))
							.append("</a><br><br>\n");
				}
			}

			/*
			 * Escreve o conteudo montado na pagina
			 */
			Writer out = pageContext.getOut();
			out.write(sb.toString());

			return SKIP_BODY;
		}
		catch (Exception e)
		{
			// Any failure, such as a resource getResource cannot find or a menu line without a
			// path, reaches the page as this JspException.
			throw new JspException("Erro de output!", e);
		}
	}
	
	private String printForm(String pageURL){
		StringBuffer sb = new StringBuffer();
		sb.append("<table align=\"center\" cellspacing=\"0\" class=\"form_tabela\">\n");
		// The form declares no method, so the browser sends a GET to the same URL and the term
		// arrives as the HELP_SEARCH_FIELD parameter.
		sb.append("<form name=\"help_auto_sender\" action=\"" + pageURL + "\">\n");
		sb.append("<tr>\n");
		sb.append("<td class=\"form_label\">Conte&uacute;do</td>\n");
		sb.append("<td><input name=\"" + HELP_SEARCH_FIELD + "\" id=\"" + HELP_SEARCH_FIELD + "\" type=\"text\" size=\"50\"></td>\n");
		sb.append("<td><img src=\"../images/icon_info.png\" onMouseOver=\"maisinfo('Digite o conte\u00fado que deseja pesquisar e clique no bot\u00e3o PESQUISAR');\" onMouseOut=\"menosinfo();\"></td>\n");
		sb.append("</tr>\n");
		sb.append("</table>\n");
		sb.append("<hr>\n");
		sb.append("<div align=\"center\">\n");
		sb.append("<input name=\"button\" type=\"submit\" class=\"form_botao\" value=\"Pesquisar\">\n");
		sb.append("</div>\n");
		sb.append("</form>\n");
		sb.append("<script>\n");
		sb.append("document.getElementById(\"" + HELP_SEARCH_FIELD + "\").focus();");
		sb.append("</script>\n");
		
		return sb.toString();
	}
	
	private ArrayList<HashMap> searchFiles(String parameter) throws Exception{
		// Both the term and the page text are uppercased, so the match ignores case.
		parameter = parameter.toUpperCase();
		ArrayList<HashMap> searchResults = new ArrayList<HashMap>();
		/*Pegando o diretorio raiz pelo link dos itens da ajuda que se encontra no search_directory*/
		File searchDirectory = new File(getFile(search_directory)).getParentFile();
		/*Pegando o menuitens, sempre relativo ao diretorio raiz(a partir do js/help)*/
		File menuJSFile = new File(getFile(JS_MENU_PATH + "/" + js_menu_file));
		String menuJSContent = this.readFile(menuJSFile);
		ArrayList<HashMap> menuItensMap = this.getItens(menuJSContent);

		// Each item path is resolved against the parent of the itens directory, which is the
		// sub-level's help folder.
		for (HashMap<String, String> menuItemMap : menuItensMap){
			String path = menuItemMap.get("path");
			File currentlySearching = new File(searchDirectory, path);
			String fileContent = readFile(currentlySearching);
			// Tags are removed before entities are decoded, and the result is then matched as a
			// plain substring.
			fileContent = extractHTMLTags(fileContent);
			fileContent = unescapeAccentedHTMLChars(fileContent);			
			fileContent = fileContent.toUpperCase();

			if (fileContent.contains(parameter)){
				searchResults.add(menuItemMap);
			}
		}

		return searchResults;
	}
	
	private String getFile(String path){
		// The leading slash makes the path absolute on the classpath; the URL's file part works as
		// a File path only when the resource is a file on disk.
		return this.getClass().getResource(path).getFile();
	}
	
	private String extractHTMLTags(String text){
		String regExp = "<[^>]+>";
		// With limit 0 trailing empty pieces are dropped; the pieces are joined with nothing
		// between them, so "Ola<br>mundo" becomes "Olamundo".
		String[] textParts = text.split(regExp, 0);
		String formattedText = "";

		for (String textPart : textParts){
			formattedText += textPart;
		}

		return (formattedText);
	}

	/**
	 * Only the entities listed below are decoded; any other entity stays as written in the text.
	 */
	private String unescapeAccentedHTMLChars(String s){
		if (s == null)
			return "";

		// Faz a transformacao para as letras acentuadas

		s = s.replace("&agrave;", "à");
		s = s.replace("&Agrave;", "À");

		s = s.replace("&acirc;", "â");
		s = s.replace("&Acirc;", "Â");

		s = s.replace("&atilde;", "ã");
		s = s.replace("&Atilde;", "Ã");

		s = s.replace("&auml;", "ä");
		s = s.replace("&Auml;", "Ä");

		s = s.replace("&aring;", "å");
		s = s.replace("&Aring;", "Å");

		s = s.replace("&aacute;", "á");
		s = s.replace("&Aacute;", "Á");

		s = s.replace("&aelig;", "æ");
		s = s.replace("&AElig;", "Æ");

		s = s.replace("&ccedil;", "ç");
		s = s.replace("&Ccedil;", "Ç");

		s = s.replace("&eacute;", "é");
		s = s.replace("&Eacute;", "É");

		s = s.replace("&egrave;", "è");
		s = s.replace("&Egrave;", "È");

		s = s.replace("&ecirc;", "ê");
		s = s.replace("&Ecirc;", "Ê");

		s = s.replace("&euml;", "ë");
		s = s.replace("&Euml;", "Ë");

		s = s.replace("&iuml;", "ï");
		s = s.replace("&Iuml;", "Ï");

		s = s.replace("&iacute;", "í");
		s = s.replace("&Iacute;", "Í");

		s = s.replace("&ocirc;", "ô");
		s = s.replace("&Ocirc;", "Ô");

		s = s.replace("&ouml;", "ö");
		s = s.replace("&Ouml;", "Ö");

		s = s.replace("&oacute;", "ó");
		s = s.replace("&Oacute;", "Ó");

		s = s.replace("&otilde;", "õ");
		s = s.replace("&Otilde;", "Õ");

		s = s.replace("&oslash;", "ø");
		s = s.replace("&Oslash;", "Ø");

		s = s.replace("&szlig;", "ß");

		s = s.replace("&ugrave;", "ù");
		s = s.replace("&Ugrave;", "Ù");

		s = s.replace("&ucirc;", "û");
		s = s.replace("&Ucirc;", "Û");

		s = s.replace("&uuml;", "ü");
		s = s.replace("&Uuml;", "Ü");

		s = s.replace("&uacute;", "ú");
		s = s.replace("&Uacute;", "Ú");

		s = s.replace("&reg;", "®");
		s = s.replace("&copy;", "©");

		return s;
	}
	
	private String readFile(File file) throws Exception{
		StringBuffer sb = new StringBuffer();
		// FileReader uses the platform's default charset; the reader is closed in the finally
		// block even if reading fails.
		BufferedReader br = new BufferedReader(new FileReader(file));

		String tmp = null;

		try {
			while ((tmp = br.readLine()) != null){
				// Each line is rejoined with "\n", so the result always ends with a newline when
				// the file has content.
				sb.append(tmp).append("\n");
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	private ArrayList<HashMap> getItens(String fileContent) throws Exception{
		ArrayList<HashMap> itensList = new ArrayList<HashMap>();

		// Each piece after the split starts right after a "submenu0.add(n,m,'" prefix; piece 0 is
		// the text before the first call, so the loop starts at 1.
		String regExp = "submenu0.add\\([\\d]+,[\\d]+,'";

		String[] unformattedItens = fileContent.split(regExp);
		for (int i = 1; i < unformattedItens.length; i++){
			String unformattedItem = unformattedItens[i];
			// "Ajuda','itens/a.html');" splits into "Ajuda", "itens/a.html" and ");", so part 0 is
			// the name and part 1 is the path.
			String[] itemParts = unformattedItem.split("','|'", 0);
			String itemName = itemParts[0];
			// An entry with no second quoted field has no part 1, so this throws and the whole
			// search fails.
			String itemPath = itemParts[1];

			HashMap<String, String> itensMap = new HashMap<String, String>();
			itensMap.put("name", itemName);
			itensMap.put("path", itemPath);
			itensList.add(itensMap);
		}

		return (itensList);
	}
}
