/*
 * Stand-in for the remote Libro de Registro web application that p01.exe.ejie.ejie.LibroRegistro
 * posts to. A small HTTP server (JDK com.sun.net.httpserver) on this machine: it reads the form
 * fields the client sends (modelo, sentidoLibro E/S, entornoLibro E/I, nombreEmpresa and
 * poblacionInterlocutor or uo, observaciones), numbers each entry in turn per book (direction and
 * scope) and answers "numero@fecha" (fecha as dd/MM/yyyy HH:mm:ss), or "texto del error@codigo"
 * when a field is missing. Run: java libroregistro.ServidorLibroRegistro [puerto] (7003).
 */
package libroregistro;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorLibroRegistro {
	public static final String FORMATO_FECHAS = "dd/MM/yyyy HH:mm:ss";

	private final HttpServer server;
	private final Map<String, Integer> ultimos = new HashMap<>();

	public ServidorLibroRegistro(int puerto) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		server.createContext("/libroRegistro", this::apuntar);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void apuntar(HttpExchange ex) throws IOException {
		Map<String, String> campos = new HashMap<>();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
		}
		String sentido = campos.get("sentidoLibro"), entorno = campos.get("entornoLibro");
		String respuesta;
		if (!"POST".equals(ex.getRequestMethod()) || vacio(campos.get("modelo")))
			respuesta = "Falta el modelo@E01";
		else if (!"E".equalsIgnoreCase(sentido) && !"S".equalsIgnoreCase(sentido))
			respuesta = "Sentido no valido@E02";
		else if ("E".equalsIgnoreCase(entorno) ? vacio(campos.get("nombreEmpresa")) || vacio(campos.get("poblacionInterlocutor"))
				: !"I".equalsIgnoreCase(entorno) || vacio(campos.get("uo")))
			respuesta = "Faltan los datos del entorno@E03";
		else {
			String libro = (sentido + entorno).toUpperCase();
			int numero;
			synchronized (ultimos) {
				numero = ultimos.merge(libro, 1, Integer::sum);
			}
			respuesta = String.format("%s-%06d", libro, numero) + "@" + new SimpleDateFormat(FORMATO_FECHAS).format(new Date());
		}
		byte[] bytes = (respuesta + "\r\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean vacio(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static void main(String[] args) throws IOException {
		new ServidorLibroRegistro(args.length > 0 ? Integer.parseInt(args[0]) : 7003).start();
		System.out.println("Libro de Registro (sustituto) en http://127.0.0.1:" + (args.length > 0 ? args[0] : "7003") + "/libroRegistro");
	}
}
