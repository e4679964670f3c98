<%@ page contentType="text/html; charset=UTF-8" import="p01.exe.ejie.search.Search" %><%@ taglib uri="/WEB-INF/p01xtags.tld" prefix="x" %><%
  // Resultados del buscador de prueba (Test.search y su paginado), guardado en la sesión por SearchRPCExec
  Search buscador = (Search) session.getAttribute("p01.buscador");
  String idioma = request.getParameter("idioma");
  if (idioma != null) session.setAttribute("p01.idioma", idioma);
  else idioma = (String) session.getAttribute("p01.idioma");
  if (idioma == null) idioma = "cast";
%><html>
<head>
<title>p01 - Buscador de prueba</title>
<script src="<%= request.getContextPath() %>/js/p01xtags.js"></script>
<script>
  function lineaResultado_onClick(fila) { alert(fila); }
</script>
</head>
<body>
<x:rpcForm action="p01rpcTestServlet"/>
<x:search name="buscador" buscador="<%= buscador %>" rpcExecName="Test" searchID="busqueda01" language="<%= idioma %>">
  <x:searchHeader>
    <x:searchCell src="Código"/>
    <x:searchCell src="Título"/>
  </x:searchHeader>
  <x:searchRow>
    <x:searchCell src="cod"/>
    <x:searchCell src="titulo" href="link"/>
  </x:searchRow>
  <x:searchRow>
    <x:searchCell src="descripcion" colspan="2"/>
  </x:searchRow>
</x:search>
</body>
</html>
