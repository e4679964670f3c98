<%@ page contentType="text/html; charset=UTF-8" import="p01.exe.ejie.rpcdispatcher.*" %><%
  // Página de error del módulo Test: muestra la excepción que deja el RPCDispatcherServlet
  RPCException rpcEx = (RPCException) request.getAttribute(RPCConstants.RPC_EXCEPTION_ATTRIBUTE_KEY);
%><html>
<head><title>p01 - Error</title></head>
<body>
<h1>Error en la llamada RPC</h1>
<% if (rpcEx == null) { %>
<p>No hay información del error.</p>
<% } else { %>
<p>Código: <span id="codigo"><%= rpcEx.getErrorCode() %></span></p>
<pre id="descripcion"><%= rpcEx.getDescription().replace("&", "&amp;").replace("<", "&lt;") %></pre>
<% } %>
</body>
</html>
