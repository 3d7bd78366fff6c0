<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, org.apache.commons.fileupload.FileItem" %>
<%@ taglib uri="http://celepar.pr.gov.br/framework/tags" prefix="fw" %>
<html>
<head><title>Upload</title><link rel="stylesheet" href="css/estilo.css"/>
<script type="text/javascript" src="webjars/prototype/1.7.3.0/prototype.js"></script>
<script type="text/javascript">
  // loads the answer into the div and runs its scripts, as the progress tag needs
  function openAjax(url, divId) {
    new Ajax.Updater(divId, url, { method: 'get', evalScripts: true });
  }
</script>
</head>
<body>
<h1>Upload com progresso</h1>
<p><a href="pessoa.do?metodo=lista">Pessoas</a></p>
<% List arquivos = (List) request.getAttribute("arquivos");
   if (arquivos != null) { %>
<p>Arquivos recebidos:</p><ul>
<% for (Object o : arquivos) { FileItem f = (FileItem) o; %>
  <li><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(f.getName()) %>: <%= f.getSize() %> bytes</li>
<% } %></ul>
<% } %>
<form id="formUpload" action="upload.do?metodo=upload" method="post" enctype="multipart/form-data">
  <input type="file" name="arquivo"/> <input type="file" name="outro"/>
  <input type="submit" value="Enviar"/>
</form>
<fw:progressUploadTagLib idForm="formUpload"/>
</body>
</html>
