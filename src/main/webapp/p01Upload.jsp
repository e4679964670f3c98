<%@ page contentType="text/html; charset=UTF-8" %><html>
<head><title>p01 - Subida de ficheros</title></head>
<body>
<h1>Subida de ficheros</h1>
<!-- Formulario de ejemplo del UploadServlet: guarda los ficheros con el digester "ficheros" -->
<form id="subida" action="p01UploadServlet?digesterID=ficheros" method="post" enctype="multipart/form-data">
  Descripción: <input type="text" name="descripcion"/><br/>
  Fichero 1: <input type="file" name="fichero1"/><br/>
  Fichero 2: <input type="file" name="fichero2"/><br/>
  <input type="submit" value="Enviar"/>
</form>
</body>
</html>
