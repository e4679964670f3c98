/*
 * Drives the dispatcher servlet of the started application. Calls come as XML posts, as URL query
 * parameters and through RPCClient, and the tests check speakLorito's console output between an
 * output mark and salidaDesde. Other checks cover the error pages for a module exception and for
 * an unknown function, the reload answer, and the JSP register generator.
 */
package p01.exe.ejie.rpcdispatcher;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;

/**
 * El dispatcher RPC tal como lo registra web.xml, con el módulo Test de la configuración de ejemplo.
 */
public class RPCDispatcherServletTest {
	/**
	 * The path without context that AplicacionWeb.get and post take; RPCClient is given "/p01" in
	 * front of it.
	 */
	private static final String SERVLET = "/p01rpcTestServlet";

	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
	}

	/**
	 * The two lines speakLorito prints with the platform separator. For example, banner("adios")
	 * is "* LORITOOOOOORRR", newline, "* adios", newline.
	 */
	private static String banner(String texto) {
		return "* LORITOOOOOORRR" + System.lineSeparator() + "* " + texto + System.lineSeparator();
	}

	@Test
	public void llamadaXmlRpcIndentadaConAcentos() throws Exception {
		int marca = AplicacionWeb.marca();
		// An ISO-8859-1 declaration with indentation: the whitespace must be ignored and "ñ" must
		// reach the module unchanged.
		String respuesta = AplicacionWeb.post(SERVLET, "xmlRPC",
				"<?xml version='1.0' encoding='ISO-8859-1'?>\n<rpcCall module='Test'>\n"
				+ "  <function name='speakLorito'>\n"
				+ "    <param name='texto' type='String'>hola Ibañez</param>\n"
				+ "    <param name='method' type='String'>null</param>\n"
				+ "  </function>\n</rpcCall>");
		// post returns the status line followed by the body.
		assertTrue(respuesta, respuesta.startsWith("HTTP 200"));
		assertTrue(AplicacionWeb.salidaDesde(marca).contains(banner("hola Ibañez")));
	}

	@Test
	public void llamadaPorParametrosDeUrl() throws Exception {
		int marca = AplicacionWeb.marca();
		AplicacionWeb.get(SERVLET + "?module=Test&function=speakLorito&param1=adios&param2=null");
		assertTrue(AplicacionWeb.salidaDesde(marca).contains(banner("adios")));
	}

	@Test
	public void elServidorSeLlamaASiMismoPorHttp() throws Exception {
		int marca = AplicacionWeb.marca();
		// param2 set to http makes the module call itself over http before printing its banner.
		AplicacionWeb.get(SERVLET + "?module=Test&function=speakLorito&param1=eco&param2=http");
		String salida = AplicacionWeb.salidaDesde(marca);
		// A missing marker has index -1, which would pass this order check on its own, so the next
		// assertion requires the marker to be present.
		assertTrue(salida, salida.indexOf(">>>>>>Llamada http") < salida.indexOf(banner("eco")));
		assertTrue(salida.indexOf(">>>>>>Llamada http") >= 0);
	}

	@Test
	public void unaExcepcionDelModuloLlevaASuPaginaDeError() throws Exception {
		// The module's exception leads to its error page, which shows the exception's code and
		// message.
		String respuesta = AplicacionWeb.post(SERVLET, "xmlRPC",
				"<rpcCall module='Test'><function name='throwException'/></rpcCall>");
		assertTrue(respuesta, respuesta.contains("<span id=\"codigo\">1234</span>"));
		assertTrue(respuesta.contains("Mi excepción!!!!!!"));
	}

	@Test
	public void unaFuncionInexistenteLlevaALaPaginaDeError() throws Exception {
		// The error names the signature the dispatcher looked for, built from the parameter names
		// and types.
		String respuesta = AplicacionWeb.get(SERVLET + "?module=Test&function=noExiste&param1=x");
		assertTrue(respuesta, respuesta.contains("No existe el metodo 'noExiste( String param1 )'"));
	}

	@Test
	public void recargaDelServlet() throws Exception {
		assertTrue(AplicacionWeb.get(SERVLET + "?reload=true").contains("<h1>Servlet Recargado</h1>"));
	}

	@Test
	public void clienteJavaConCaracteresEspecialesYBoolean() throws Exception {
		RPCCall rpc = new RPCCall("Test");
		RPCFunction funcion = new RPCFunction("speakLorito");
		funcion.putParameter(new RPCParameter("texto", "String", "Tom & Jerry <3"));
		funcion.putParameter(new RPCParameter("method", "String", "null"));
		rpc.addFunction(funcion);
		// The Java client takes host and port with the context included, unlike AplicacionWeb.get.
		RPCClient cliente = new RPCClient("http", "localhost:7001/p01" + SERVLET);
		int marca = AplicacionWeb.marca();
		// The whole response is read, so the call has completed before the output is checked.
		cliente.sendRPCCall(rpc).readAllBytes();
		assertTrue(AplicacionWeb.salidaDesde(marca).contains(banner("Tom & Jerry <3")));

		// Un Boolean llega como tal: la firma que busca el dispatcher lo nombra
		RPCFunction conBoolean = new RPCFunction("speakLorito");
		conBoolean.putParameter(new RPCParameter("texto", "String", "x"));
		// The Boolean keeps its type, so the dispatcher looks for speakLorito(String, Boolean) and
		// the error page names that signature.
		conBoolean.putParameter(new RPCParameter("alto", "Boolean", "true"));
		RPCCall rpc2 = new RPCCall("Test");
		rpc2.addFunction(conBoolean);
		InputStream respuesta = cliente.sendRPCCall(rpc2);
		String pagina = new String(respuesta.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(pagina, pagina.contains("speakLorito(java.lang.String,java.lang.Boolean)"));
	}

	@Test
	public void registroDeJspsDeUnaAplicacion() throws Exception {
		// Creates a JSP in the application's html tree for the generator to find; the file stays
		// on disk after the test.
		File html = new File("/aplic/p01prueba/html/admin");
		html.mkdirs();
		new File(html, "list.jsp").createNewFile();
		// The output escapes "<" as &lt;. jsp-file keeps the /html prefix, which url-pattern
		// drops.
		String pagina = AplicacionWeb.get(SERVLET + "?module=Test&function=generateJSPRegisterTags&param1=p01prueba");
		assertTrue(pagina, pagina.contains("<span id=\"codAplic\">p01prueba</span>"));
		assertTrue(pagina.contains("&lt;jsp-file>/html/admin/list.jsp&lt;/jsp-file>"));
		assertTrue(pagina.contains("&lt;url-pattern>/admin/list.jsp&lt;/url-pattern>"));
		// A code with a path in it is rejected, and an empty code is reported as null.
		assertTrue(AplicacionWeb.get(SERVLET + "?module=Test&function=generateJSPRegisterTags&param1=../etc")
				.contains("El codigo de aplicacion no es valido"));
		assertTrue(AplicacionWeb.get(SERVLET + "?module=Test&function=generateJSPRegisterTags&param1=")
				.contains("El codigo de aplicacion es nulo"));
	}
}
