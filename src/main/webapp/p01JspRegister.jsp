<%@ page contentType="text/html; charset=UTF-8" %><%
  // Vista de Test.generateJSPRegisterTags: entradas de web.xml para los JSP de una aplicación
  String codAplic = (String) request.getAttribute("codAplic");
  String jspRegStr = (String) request.getAttribute("jspRegStr");
%><html>
<head><title>p01 - Registro de JSPs de <%= codAplic %></title></head>
<body>
<h1>Registro de JSPs de la aplicación <span id="codAplic"><%= codAplic %></span></h1>
<pre id="jspRegStr"><%= jspRegStr == null ? "" : jspRegStr.replace("&", "&amp;").replace("<", "&lt;") %></pre>
</body>
</html>
