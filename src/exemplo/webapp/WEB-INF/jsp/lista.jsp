<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://celepar.pr.gov.br/framework/tags" prefix="fw" %>
<html>
<head><title>Pessoas</title><link rel="stylesheet" href="css/estilo.css"/></head>
<body>
<h1>Pessoas</h1>
<p><a href="upload.do?metodo=telaUpload">Upload</a> | <a href="ajuda.jsp">Ajuda</a></p>
<%@ include file="mensagens.jspf" %>

<form action="pessoa.do?metodo=lista" method="post">
  Nome come&ccedil;ando com: <input name="filtro" value="<%= h(request.getParameter("filtro")) %>"/> <input type="submit" value="Filtrar"/>
  <fw:table classTable="lista" classTitulo="titulo" classLinha1="linha1" classLinha2="linha2">
    <fw:lista bean="${pagina}" atributoId="id,nome"/>
    <fw:agrupador atributo="cidade" label="Cidade" classAgrupador="grupo"/>
    <fw:checkBox label="Marcar" name="marcados" value="%1"/>
    <fw:campo label="Nome" atributo="nome"/>
    <fw:action label="Editar" link="pessoa.do?metodo=editar&id=%1" imagem="images/editar.png" align="center" width="50"/>
    <fw:action label="Excluir" link="if(confirm('Excluir %2?')) location='pessoa.do?metodo=excluir&id=%1'; return false;"
        createOnClick="true" imagem="images/excluir.png" align="center" width="50"/>
    <fw:painel pagina="pessoa.do?metodo=lista&filtro=${filtroUrl}" atributoIndice="pagina" classe="painel"/>
  </fw:table>
  <p>Ir para a p&aacute;gina:</p>
  <fw:paginacao bean="${pagina}">
    <fw:painel pagina="javascript:location='pessoa.do?metodo=lista&filtro=${filtroUrl}&pagina=%pagina'" exibirTotalRegistros="false"/>
  </fw:paginacao>

  <fw:groupTag titulo="Calend&aacute;rio" cssClass="grupo">
    <fw:calendario link="pessoa.do?metodo=calendario" estilo="css/estilo.css"/>
  </fw:groupTag>
</form>

<fw:groupTag titulo="${empty pessoaForm.id ? 'Nova pessoa' : 'Alterar pessoa'}" aberto="true" cssClass="grupo">
  <form action="pessoa.do?metodo=salvar" method="post">
    <input type="hidden" name="id" value="${pessoaForm.id}"/>
    Nome: <input name="nome" value="<%= h(request.getAttribute("pessoaForm") == null ? null : ((gov.pr.celepar.exemplo.PessoaForm) request.getAttribute("pessoaForm")).getNome()) %>"/><br/>
    Cidade:<br/>
    <fw:radioList itens="${cidades}" value="nome" label="nome" nome="cidade" selected="${pessoaForm.cidade}"/>
    <input type="submit" value="Gravar"/>
  </form>
</fw:groupTag>

<fw:groupTag titulo="Relat&oacute;rios" cssClass="grupo">
  <p><a href="pessoa.do?metodo=relatorio&tipo=pdf">PDF</a> | <a href="pessoa.do?metodo=relatorio&tipo=html">HTML</a> |
     <a href="pessoa.do?metodo=relatorio&tipo=xls">XLS</a> | <a href="pessoa.do?metodo=relatorio&tipo=csv">CSV</a></p>
  <p><a href="pessoa.do?metodo=agendar">Agendar o PDF para daqui a 5 segundos</a></p>
</fw:groupTag>
<fw:groupTag titulo="Agendamentos" aberto="true" vazio="${empty trabalhos}" textoVazio="{titulo}: nenhum" cssClass="grupo">
  <ul>
  <% for (String t : (String[]) request.getAttribute("trabalhos")) { %>
    <li><%= t %>: <a href="pessoa.do?metodo=baixar&trabalho=<%= t %>">baixar o PDF</a> |
      <a href="pessoa.do?metodo=remover&trabalho=<%= t %>">remover</a></li>
  <% } %>
  </ul>
</fw:groupTag>

<fw:groupTag titulo="Mensagem para a fila JMS" cssClass="grupo">
  <form action="pessoa.do?metodo=enviar" method="post">
    <input name="texto"/> <input type="submit" value="Enviar"/>
  </form>
</fw:groupTag>
</body>
</html>
