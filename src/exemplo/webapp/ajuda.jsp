<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://celepar.pr.gov.br/framework/tags" prefix="fw" %>
<html>
<head><title>Ajuda</title><link rel="stylesheet" href="css/estilo.css"/>
<script type="text/javascript">function maisinfo(t) { window.status = t; } function menosinfo() { window.status = ''; }</script>
</head>
<body>
<h1>Pesquisa na ajuda</h1>
<p><a href="pessoa.do?metodo=lista">Pessoas</a></p>
<fw:searchTag/>
</body>
</html>
