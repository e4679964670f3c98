package p01.exe.ejie;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import libroregistro.ServidorLibroRegistro;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Arranca una vez por JVM la aplicación web (src/main/webapp, contexto /p01) en Jetty embebido, en
 * los puertos que nombran las URLs del propio código (http 7001, https 7002), con el sustituto del
 * Libro de Registro (7003), y recoge la salida estándar del servidor.
 */
public final class AplicacionWeb {
	public static final String URL = "http://localhost:7001/p01";

	/** Todo lo que se escribe en System.out desde que arranca. */
	private static final ByteArrayOutputStream salida = new ByteArrayOutputStream();

	private static Server server;

	private AplicacionWeb() {}

	public static synchronized void arrancar() throws Exception {
		if (server != null) return;
		final PrintStream original = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				original.write(b);
				synchronized (salida) { salida.write(b); }
			}
			public void write(byte[] b, int off, int len) {
				original.write(b, off, len);
				synchronized (salida) { salida.write(b, off, len); }
			}
		}, true, "UTF-8"));
		server = new Server();
		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		http.setPort(7001);
		server.addConnector(http);
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(System.getProperty("ssl.keystore"));
		ssl.setKeyStorePassword(System.getProperty("ssl.password"));
		ServerConnector https = new ServerConnector(server, ssl);
		https.setHost("127.0.0.1");
		https.setPort(7002);
		server.addConnector(https);
		new ServidorLibroRegistro(7003).start();
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		// Las páginas de prueba (src/test/webapp) se sirven junto a las de la aplicación
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/p01");
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*jstl.*\\.jar$");
		server.setHandler(webapp);
		server.start();
		if (webapp.getUnavailableException() != null) throw new IllegalStateException(webapp.getUnavailableException());
	}

	/** Salida del servidor escrita desde la marca dada (ver {@link #marca()}). */
	public static String salidaDesde(int marca) {
		synchronized (salida) {
			return new String(salida.toByteArray(), StandardCharsets.UTF_8).substring(marca);
		}
	}

	public static int marca() {
		synchronized (salida) {
			return new String(salida.toByteArray(), StandardCharsets.UTF_8).length();
		}
	}

	/** POST de formulario (pares nombre, valor); devuelve el cuerpo de la respuesta. */
	public static String post(String ruta, String... pares) throws Exception {
		StringBuilder cuerpo = new StringBuilder();
		for (int i = 0; i < pares.length; i += 2)
			cuerpo.append(i == 0 ? "" : "&").append(pares[i]).append('=')
					.append(URLEncoder.encode(pares[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(URL + ruta).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		con.getOutputStream().write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
		return leer(con);
	}

	public static String get(String rutaYConsulta) throws Exception {
		return leer((HttpURLConnection) new URL(URL + rutaYConsulta).openConnection());
	}

	/** DOM de la página ruta tras ejecutar sus scripts en Chromium sin pantalla; cada perfil es una sesión. */
	public static String navegador(String perfil, String ruta) throws Exception {
		Process p = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--user-data-dir=" + new java.io.File("target/chromium-" + perfil).getAbsolutePath(), "--virtual-time-budget=8000",
				"--dump-dom", URL + ruta).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String dom = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return dom;
	}

	public static String leer(HttpURLConnection con) throws Exception {
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		return "HTTP " + con.getResponseCode() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
