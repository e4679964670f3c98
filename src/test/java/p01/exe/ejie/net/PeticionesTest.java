/*
 * Starts the web application once, then sends calls to the Test module's speakLorito. They go over
 * http and https, using RPCClient and the HttpRequest and HttpsRequest helpers with GET, plain
 * send and POST. Each test takes an output mark before its calls and searches only the server
 * output written after it. The timeout test uses a local socket that never answers.
 */
package p01.exe.ejie.net;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;
import p01.exe.ejie.rpcdispatcher.RPCCall;
import p01.exe.ejie.rpcdispatcher.RPCClient;
import p01.exe.ejie.rpcdispatcher.RPCFunction;
import p01.exe.ejie.rpcdispatcher.RPCParameter;

/**
 * Peticiones http y https contra la aplicación web arrancada (dispatcher RPC, módulo Test).
 */
public class PeticionesTest {
	private static final String SERVLET = "/p01/p01rpcTestServlet";

	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
	}

	private static String leer(java.io.InputStream in) throws Exception {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void rpcPorHttps() throws Exception {
		RPCCall rpc = new RPCCall("Test");
		RPCFunction f = new RPCFunction("speakLorito");
		f.putParameter(new RPCParameter("texto", "String", "cifrado"));
		f.putParameter(new RPCParameter("method", "String", "null"));
		rpc.addFunction(f);
		int marca = AplicacionWeb.marca();
		leer(new RPCClient("https", "localhost:7002" + SERVLET).sendRPCCall(rpc));
		assertTrue(AplicacionWeb.salidaDesde(marca).contains("* cifrado"));

		// El módulo se llama a sí mismo por https (puerto 7002)
		marca = AplicacionWeb.marca();
		// substring(4) removes "/p01", leaving "/p01rpcTestServlet", the path form
		// AplicacionWeb.get takes. param2 set to https makes the module go through https.
		AplicacionWeb.get(SERVLET.substring(4) + "?module=Test&function=speakLorito&param1=reenviado&param2=https");
		String salida = AplicacionWeb.salidaDesde(marca);
		assertTrue(salida, salida.contains(">>>>>>Llamada https") && salida.contains("* reenviado"));
	}

	@Test
	public void getYPostPorHttpYHttps() throws Exception {
		int marca = AplicacionWeb.marca();
		BaseNetRequest get = new HttpRequest("http://localhost:7001" + SERVLET);
		get.putParameter("module", "Test");
		get.putParameter("function", "speakLorito");
		// The value is already percent-encoded, and the assertion needs it to reach the module as
		// "por get".
		get.putParameter("param1", "por%20get");
		get.putParameter("param2", "null");
		leer(get.sendUsingGet());
		BaseNetRequest send = new HttpsRequest("https://localhost:7002" + SERVLET + "?module=Test&function=speakLorito&param1=send&param2=null");
		leer(send.send());
		BaseNetRequest post = new HttpsRequest("https://localhost:7002" + SERVLET);
		// The XML entity must arrive as "&", and "ñ" and "+" must survive the form encoding of the
		// POST, as the assertion below checks.
		post.putParameter("xmlRPC", "<rpcCall module='Test'><function name='speakLorito'><param name='texto' type='String'>"
				+ "a &amp; b = ñ+1</param><param name='method' type='String'>null</param></function></rpcCall>");
		post.setTimeout(5000);
		leer(post.sendUsingPost());
		String salida = AplicacionWeb.salidaDesde(marca);
		assertTrue(salida, salida.contains("* por get") && salida.contains("* send") && salida.contains("* a & b = ñ+1"));
	}

	@Test
	public void tiempoLimite() throws Exception {
		// Port 0 gives a free port. Nothing ever accepts on it, so no response arrives and the 300
		// ms timeout must raise SocketTimeoutException. fail throws AssertionError, which this
		// catch does not take.
		try (ServerSocket mudo = new ServerSocket(0)) {
			BaseNetRequest request = new HttpRequest("http://127.0.0.1:" + mudo.getLocalPort() + "/");
			request.setTimeout(300);
			request.send();
			fail();
		} catch (SocketTimeoutException e) {
		}
	}
}
