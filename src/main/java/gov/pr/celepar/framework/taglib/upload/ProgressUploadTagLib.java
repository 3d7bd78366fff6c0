/*
 * At tag end, writes an HTML fragment that shows upload progress for the form whose id is idForm.
 * A first script finds the form with $ and wraps its onsubmit. Once submit starts, openAjax loads
 * the statistic request into upstDivUpdate and the form's old handler still runs. The script also
 * defines upstRefreshStatistic, which draws the values as a table with a bar in
 * upst_div_statistic. The two divs follow, then a script that writes setup errors into that div,
 * so it must come after them.
 */
package gov.pr.celepar.framework.taglib.upload;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ProgressUploadTagLib extends BodyTagSupport{
	
	private static final long serialVersionUID = 218963845130035435L;
	
	/**
	 * Element id handed to $ and shown in the error text; it is written as is into single-quoted
	 * JavaScript strings, so setIdForm must be called before doEndTag.
	 */
	private String idForm;
	
	@Override
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
	
	@Override
	public int doEndTag() throws JspException {
		
		StringBuffer out = new StringBuffer();
		
		out.append("<" + "script type=\"text/JavaScript\">//<![CDATA[\n");
		/* Objetos de controle */
		out.append(" upstForm = $('" + idForm + "');\n");
		// When $ finds no form, nothing is hooked and the later script reports the missing form.
		out.append(" if(upstForm){\n");
		out.append("  upstOldSubmit = upstForm.onsubmit;\n");
		out.append("  upstNewSubmit=function(){\n");
		// The URL holds only a query string, so the request goes to the current page; the 100 ms
		// timer runs the call after this handler has returned.
		out.append("   setTimeout(\"new function(){ openAjax('" + 
				"?ProgressUploadFilter_RequestStatistic=1" + 
				"', 'upstDivUpdate', null, null, false); }\", 100);\n");
		// Returning the old handler's value keeps its ability to cancel the submit; with no old
		// handler the function returns undefined, which does not cancel it.
		out.append("   if(upstOldSubmit){\n");
		out.append("    return upstOldSubmit();\n");
		out.append("   }\n");
		out.append("  }\n");
		out.append("  upstForm.onsubmit = upstNewSubmit;\n");
		out.append(" }\n");
		out.append(" upstRefreshStatistic=function(FILENAME, FILESIZE, BYTESREAD, ELAPSEDTIME, REMAININGTIME, SPEED, PROGRESS){\n");
		out.append("  var divStatistic = $('upst_div_statistic');\n");
		out.append("  var value = '';\n");
		out.append("  value += '<table cellpadding=\"0\" cellspacing=\"0\">';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td width=\"200px\">Nome do arquivo: </td>';\n");
		// Only the file name is HTML-escaped; the other six values are inserted as given.
		out.append("  value += '<td>' + String(FILENAME).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\"/g, '&quot;').replace(/'/g, '&#39;') + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Tamanho do arquivo: </td>';\n");
		out.append("  value += '<td>' + FILESIZE + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Uploaded: </td>';\n");
		out.append("  value += '<td>' + BYTESREAD + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Tempo corrido: </td>';\n");
		out.append("  value += '<td>' + ELAPSEDTIME + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Tempo estimado: </td>';\n");
		out.append("  value += '<td>' + REMAININGTIME + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Velocidade: </td>';\n");
		out.append("  value += '<td>' + SPEED + '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '<tr>';\n");
		out.append("  value += '<td>Concluido: </td>';\n");
		out.append("  value += '<td>';\n");
		out.append("  value += '<div id=\"empty\" style=\"background-color:#CCC;border:1px solid black;height:15px;width:300px;padding:0px;\" align=\"left\">';\n");
		// Three pixels per percent, so 100 fills the 300 px track; PROGRESS 40 gives a 120 px bar.
		out.append("  value += '<div id=\"d2\" style=\"position:relative;top:0px;left:0px;background-color:blue;height:15px;width:' + (PROGRESS * 3) + 'px;padding-top:5px;padding:0px;\" align=\"center\">';\n");
		out.append("  value += '<div id=\"d1\" style=\"position:relative;top:0px;left:0px;color:#f0ffff;height:15px;text-align:center;font-size:small;font:bold;padding:0px;padding-top:0px;\">';\n");
		out.append("  value += PROGRESS + '%';\n");
		out.append("  value += '</div>';\n");
		out.append("  value += '</div>';\n");
		out.append("  value += '</div>';\n");
		out.append("  value += '</td>';\n");
		out.append("  value += '</tr>';\n");
		out.append("  value += '</table>';\n");
		out.append("\n");
		out.append("  divStatistic.innerHTML = value;\n");
		out.append(" }\n");
		out.append("//]]>\n" + "</script" + ">\n");

		/* Objetos de visualização */
		out.append("<div id=\"upst_div_statistic\"></div>\n");
		out.append("<div id=\"upstDivUpdate\"></div>\n");
		
		/* Eventos e codigo de inicio */
		out.append("<script type=\"text/JavaScript\">//<![CDATA[\n");
		out.append(" var upstError = '';\n");
		// upstForm is the global set by the first script, falsy when no element had the id.
		out.append(" if(!window.upstForm){\n");
		out.append("  upstError += 'O formulário para atualizar o progresso do Upload (" + idForm + ") não foi localizado!<br/>';\n");
		out.append(" }\n");
		out.append(" try{\n");
		// If openAjax was never defined, reading it throws a ReferenceError, caught by the same
		// handler as the explicit throw.
		out.append("  if(!openAjax){\n");
		out.append("   throw '';\n");
		out.append("  }\n");
		out.append(" }catch(e){\n");
		out.append("  upstError += 'O arquivo prototype.js não foi carregado, por isso o progresso do Upload não funcionará.<br/>';\n");
		out.append(" }\n");
		// With no errors this writes an empty string, leaving the div blank until
		// upstRefreshStatistic fills it.
		out.append(" document.getElementById('upst_div_statistic').innerHTML=upstError;\n");
		out.append("//]]>\n" + "</script" + ">\n");
				
		try {
			pageContext.getOut().print(out.toString());
		} catch (Exception ex) {
			// Any failure while writing to the page output is rethrown as a JspException, keeping
			// the cause.
			throw new JspException("Erro ao gerar o campo de progresso de Upload.", ex);
		}
		return super.doEndTag();
	}

	/**
	 * @return the idForm
	 */
	public String getIdForm() {
		return idForm;
	}

	/**
	 * @param idForm the idForm to set
	 */
	public void setIdForm(String idForm) {
		this.idForm = idForm;
	}
 }
