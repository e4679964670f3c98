/*
 * Renders p01Ejemplo.jsp once in arrancar, and most tests look for exact HTML and script fragments
 * the XTags emitted in it. Other tests render pruebaXTags.jsp or render the first page again to
 * compare. One runs pruebaXTags.jsp in a browser and reads KEY=value results from the page, and
 * then checks the application output for the RPC call the page sends.
 */
package p01.exe.ejie.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;

/**
 * Los XTags en la página de ejemplo (p01Ejemplo.jsp) y su script de cliente en Chromium.
 */
public class XTagsTest {
	/**
	 * Rendered once in arrancar and shared by the tests;
	 * losManejadoresReutilizadosNoArrastranEstado compares it with a fresh rendering.
	 */
	private static String pagina;

	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
		pagina = AplicacionWeb.get("/p01Ejemplo.jsp");
	}

	private static void contiene(String... textos) {
		// The failure message is the fragment that was not found.
		for (String t : textos) assertTrue(t, pagina.contains(t));
	}

	@Test
	public void camposDelObjeto() {
		// Each element id joins the object id and the field name, for example Solicitud + Nombre
		// gives SolicitudNombre.
		contiene("<div id=\"Solicitud\">", "<input type=\"text\" id=\"SolicitudNombre\" name=\"nombre\" value=\"\" size=\"30\"/>",
				"<input type=\"hidden\" id=\"SolicitudExpediente\"", "<input type=\"password\" id=\"SolicitudClave\"",
				"<textarea id=\"SolicitudNotas\" name=\"notas\" cols=\"30\" rows=\"2\">Sin notas</textarea>",
				"<div id=\"SolicitudDireccion\">", "id=\"SolicitudDireccionCalle\"", "id=\"SolicitudDireccionMunicipio\"",
				"function getSolicitudXML() {\r\n\treturn getSolicitud(gE('Solicitud'));");
	}

	@Test
	public void fechaSelectYCheckList() {
		// The calendar call carries the language 'eus' and the field's date as day, month and year
		// (17, 12, 2026).
		contiene("showCalendar2('anchrSolicitudFecha','eus',gE(getParentSection(this,'Solicitud'),'SolicitudFecha'),false,17,12,2026)",
				"<img src=\"/p01/images/p01calendario.gif\"",
				"<option value=\"48\" selected=\"selected\">Bizkaia</option>", "<option value=\"01\">Araba</option>",
				"<input type=\"checkbox\" id=\"SolicitudDiasElement\" name=\"element\" value=\"L\" checked/>",
				"<input type=\"hidden\" id=\"SolicitudDiasElementTXT\" value=\"Lunes\"/>");
	}

	@Test
	public void listaEditorPestanasYCabecera() {
		contiene("<div id=\"SolicitudTelefonos\">", "getElementList(\"SolicitudTelefonos\",\"SolicitudTelefonosTelefono\"),\"telefonos\",\"getTelefono\")",
				"var oEditorSolicitudDescripcion = new Editor(SolicitudDescripcion);", "/p01/images/p01HTMLEditorToolbar.gif",
				"var oTabsPestanas = new Tabs('Pestanas','Datos','Direccion','Texto');", "<tr id='tabPestanasTexto'>",
				"<img border='0' src='/p01/images/p01escudoGobierno_b_2.gif'>", "Ejemplo de XTags</td>");
	}

	@Test
	public void formularioRpc() {
		contiene("<form name='RPCForm' action='p01rpcTestServlet' method='POST'>", "<iframe name='respuestaRPC'",
				"oRPCForm.addProtocolData('pagina','p01Ejemplo');", "var rpcCallTest = new RPC('Test');",
				"var pTexto = new Parameter('texto','String','Página de ejemplo cargada');", "oRPCForm.sendRPCCall(rpcCallTest);");
		// The token changes on every rendering, so it is matched by pattern; (?s) lets .* run
		// across line breaks.
		assertTrue(pagina.matches("(?s).*<input type='hidden' name='RPCToken' value='token0\\.\\d+'/>.*"));
	}

	@Test
	public void rutasYMarcadoDeOpciones() throws Exception {
		String prueba = AplicacionWeb.get("/pruebaXTags.jsp");
		assertTrue(prueba, prueba.contains("<div id=\"Segundo\">") && prueba.contains("return getOtro(gE('Segundo'));"));
		// The textarea body ends with the platform line separator, so the expected text is built
		// with System.lineSeparator().
		assertTrue(prueba, prueba.contains("<textarea id=\"OtroMemo\" name=\"memo\">cuerpo" + System.lineSeparator() + "</textarea>"));
		// Two options are marked as selected at once here, and they use single-quoted attributes.
		assertTrue(prueba, prueba.contains("<option value=\"01\" selected='selected'>Araba</option><option value=\"20\" selected='selected'>Gipuzkoa</option><option value=\"48\">"));
		// Un objeto sin campos y una fecha vacía tras otra con valor en el mismo manejador
		assertTrue(prueba, prueba.contains("function getVacioXML()") && prueba.contains("gE(getParentSection(this,'Segundo'),'OtroHasta'),false)"));
	}

	@Test
	public void losManejadoresReutilizadosNoArrastranEstado() throws Exception {
		String otra = AplicacionWeb.get("/p01Ejemplo.jsp");
		String sinToken = "token0\\.\\d+";
		// Stripping the variable token leaves two renderings that must match exactly, which shows
		// the reused tag handlers keep no state from the last request.
		assertEquals(pagina.replaceAll(sinToken, ""), otra.replaceAll(sinToken, ""));
	}

	@Test
	public void scriptDeClienteEnElNavegador() throws Exception {
		// Only application output after this mark is searched for the RPC call.
		int marca = AplicacionWeb.marca();
		String dom = AplicacionWeb.navegador("xtags", "/pruebaXTags.jsp");
		// The +20 skips the 20 characters of the opening <pre id="resultado"> tag, and the end is
		// the first </pre> after it.
		String texto = dom.substring(dom.indexOf("<pre id=\"resultado\">") + 20, dom.indexOf("</pre>", dom.indexOf("<pre id=\"resultado\">")))
				.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		Map<String, String> r = new HashMap<>();
		// Splits only at a newline followed by an upper-case KEY=, so values may contain newlines:
		// "XML=<a/>\nVALIDO=1" maps XML to "<a/>" and VALIDO to "1".
		for (String linea : texto.split("\n(?=[A-Z_]+=)")) r.put(linea.substring(0, linea.indexOf('=')), linea.substring(linea.indexOf('=') + 1));
		// The whole DOM is the failure message, to help diagnose a mismatch.
		assertEquals(dom, "<solicitud expediente='EXP-1'><nombre/><clave/><fecha>17/12/2026</fecha><provincia cod='48' nombre='Bizkaia'/>"
				+ "<notas>Sin notas</notas><dias><dia value='L'>Lunes</dia></dias><direccion><calle/><municipio/></direccion>"
				+ "<telefonos><telefono><numero>944000000</numero></telefono><telefono><numero>944000001</numero></telefono></telefonos>"
				+ "<descripcion><![CDATA[<p>Texto <b>inicial</b></p>]]></descripcion></solicitud>", r.get("XML"));
		assertEquals("false", r.get("VALIDO_VACIO"));
		assertEquals("1", r.get("VALIDO"));
		assertEquals("Otsaila 2027", r.get("CALENDARIO"));
		assertEquals("05/02/2027", r.get("FECHA"));
		assertEquals("<i><b>cursiva</b></i> on", r.get("EDITOR"));
		assertEquals("<i><b>cursiva</b></i>", r.get("FUENTE"));
		assertEquals("none|", r.get("PESTANAS"));
		// After clearing, fields come back empty but the hidden expediente keeps EXP-1.
		assertTrue(r.get("LIMPIO"), r.get("LIMPIO").startsWith("<solicitud expediente='EXP-1'><nombre/><clave/><fecha/><provincia cod='' nombre=''/><notas/><dias/>"));
		assertTrue(r.get("TOKEN").startsWith("token0."));
		assertEquals("<xmap><entry key='pagina'>p01Ejemplo</entry></xmap>", r.get("PROTOCOLO"));
		// Un select con solo clave la lleva en su atributo
		assertTrue(r.get("OTRO"), r.get("OTRO").endsWith("<una cod='20'/><desde>01/02/2027</desde><hasta/></otro>"));
		// La llamada que el formulario envía al cargar la página llega al dispatcher
		for (int i = 0; i < 50 && !AplicacionWeb.salidaDesde(marca).contains("* Página de ejemplo cargada"); i++) Thread.sleep(100);
		assertTrue(AplicacionWeb.salidaDesde(marca).contains("* Página de ejemplo cargada"));
	}
}
