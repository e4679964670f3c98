<%@ include file="/p01Ejemplo.jsp" %>
<x:object name="otro" id="segundo"><x:text name="campo" value="v"/><x:textArea name="memo">cuerpo</x:textArea>
<x:select name="varios" options="<%= provincias %>" multiple="true" selectedOptions="<%= java.util.Arrays.asList(\"01\", \"20\") %>"/>
<x:select name="una" options="<%= provincias %>" defaultOption="20"/>
<x:date name="desde" value="01/02/2027"/><x:date name="hasta" value=""/></x:object>
<x:object name="vacio"> </x:object>
<pre id="resultado"></pre>
<script>
  // Ejercita en el navegador el script de cliente sobre los tags de la pagina de ejemplo
  window.addEventListener('load', function() {
    var r = [];
    r.push('XML=' + getSolicitudXML());
    r.push('OTRO=' + getOtroXML());
    gE('SolicitudNombre').value = '';
    r.push('VALIDO_VACIO=' + validateSolicitud(gE('Solicitud')));
    gE('SolicitudNombre').value = 'Ane & Jon';
    r.push('VALIDO=' + validateSolicitud(gE('Solicitud')));
    showCalendar2('anchrSolicitudFecha', 'eus', gE('SolicitudFecha'), true, 1, 2, 2027);
    r.push('CALENDARIO=' + gE('p01Calendario').querySelector('td[colspan]').textContent);
    gE('p01Calendario').querySelector('a[data-dia="5"]').click();
    r.push('FECHA=' + gE('SolicitudFecha').value);
    oTabsPestanas.selectTab('Texto');
    r.push('PESTANAS=' + gE('tabPestanasDatos').style.display + '|' + gE('tabPestanasTexto').style.display);
    oEditorSolicitudDescripcion.setHTML('<i>cursiva</i>');
    var doc = oEditorSolicitudDescripcion.frame.document;
    doc.getSelection().selectAllChildren(doc.body);
    oEditorSolicitudDescripcion.format('bold');
    r.push('EDITOR=' + oEditorSolicitudDescripcion.getHTML() + ' ' + doc.designMode);
    oEditorSolicitudDescripcion.setEditMode(false);
    r.push('FUENTE=' + oEditorSolicitudDescripcion.getHTML());
    oEditorSolicitudDescripcion.setEditMode(true);
    clearSolicitudControls();
    r.push('LIMPIO=' + getSolicitudXML());
    r.push('TOKEN=' + document.forms['RPCForm'].elements['RPCToken'].value);
    r.push('PROTOCOLO=' + document.forms['RPCForm'].elements['xmlRPCProtocolData'].value);
    gE('resultado').textContent = r.join('\n');
  });
</script>
