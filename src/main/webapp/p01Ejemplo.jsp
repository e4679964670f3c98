<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ taglib uri="/WEB-INF/p01xtags.tld" prefix="x" %><%
  // Página de ejemplo de los XTags: un formulario cuyo XML se envía al módulo Test del dispatcher
  Map provincias = new LinkedHashMap();
  provincias.put("01", "Araba");
  provincias.put("20", "Gipuzkoa");
  provincias.put("48", "Bizkaia");
%><html>
<head>
<title>p01 - Ejemplo de XTags</title>
<script src="<%= request.getContextPath() %>/js/p01xtags.js"></script>
</head>
<body>
<x:cabeceraJakina textoLinea1="Gobierno Vasco" textoLinea2="Ejemplo de XTags"/>

<x:object name="solicitud">
  <x:tabs name="pestanas">
    <x:tab name="datos" menuText="Datos">
      Nombre: <x:text name="nombre" check="notNull" size="30"/><br/>
      <x:hidden name="expediente" isAttribute="true" value="EXP-1"/>
      Clave: <x:password name="clave"/><br/>
      Fecha: <x:date name="fecha" idioma="eus" value="17/12/2026"/><br/>
      Provincia: <x:select name="provincia" options="<%= provincias %>" defaultOption="48" valueXMLElemName="nombre" valueIsAttribute="true"/><br/>
      Notas: <x:textArea name="notas" rows="2" cols="30" value="Sin notas"/><br/>
      <x:checkList name="dias" childXMLElemName="dia">
        <x:checkOption value="L" text="Lunes" checked="true"/>Lunes
        <x:checkOption value="M" text="Martes"/>Martes
      </x:checkList>
    </x:tab>
    <x:tab name="direccion" menuText="Dirección">
      <x:object name="direccion">
        Calle: <x:text name="calle"/><br/>
        Municipio: <x:text name="municipio"/><br/>
      </x:object>
      <x:objectList name="telefonos">
        <% for (int i = 0; i < 2; i++) { %>
        <x:object name="telefono">Teléfono: <x:text name="numero" value="<%= \"94400000\" + i %>"/><br/></x:object>
        <% } %>
      </x:objectList>
    </x:tab>
    <x:tab name="texto" menuText="Texto">
      <x:edit name="descripcion" text="<p>Texto <b>inicial</b></p>" width="400" height="150"/>
    </x:tab>
  </x:tabs>
</x:object>

<x:rpcForm name="RPCForm" action="p01rpcTestServlet" hiddenIFrameName="respuestaRPC">
  <x:rpcCall module="Test">
    <x:function name="speakLorito">
      <x:parameter name="texto" value="Página de ejemplo cargada"/>
      <x:parameter name="method" value="null"/>
    </x:function>
    <x:protocolData name="pagina" value="p01Ejemplo"/>
  </x:rpcCall>
</x:rpcForm>

<p>
<input type="button" id="enviar" value="Enviar" onclick="enviar()"/>
<input type="button" id="limpiar" value="Limpiar" onclick="clearSolicitudControls()"/>
<span id="estado"></span>
</p>
<script>
  // Valida el formulario y envía su XML al módulo Test (speakLorito lo escribe en la salida del servidor)
  function enviar() {
    if (!validateSolicitud(gE('Solicitud'))) {
      gE('estado').innerHTML = 'Falta un campo obligatorio';
      return;
    }
    var rpc = new RPC('Test');
    var f = new FunctionElement('speakLorito');
    f.addParam(new Parameter('texto', 'String', getSolicitudXML().toString()));
    f.addParam(new Parameter('method', 'String', null));
    rpc.addFunction(f);
    oRPCForm.sendRPCCall(rpc);
    gE('estado').innerHTML = 'Enviado';
  }
</script>
</body>
</html>
