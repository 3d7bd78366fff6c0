<% response.sendRedirect("pessoa.do?metodo=lista"); %>
