/*
 * Checks the upload, download and serializer servlets over real HTTP against the web application,
 * which is started once per class. Upload bodies are built by hand in multipart and posted by
 * subir. The tests then read the stored files straight from DIR, or from the FICHEROS table, and
 * fetch them back through the download servlet. A form run in the browser and the serializer
 * queue's log output are also checked. The log is read only from a mark taken before the requests,
 * so earlier output is ignored.
 */
package p01.exe.ejie.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;
import p01.exe.ejie.sql.SQLHelpper;

/**
 * Servlets de subida, descarga y serialización tal como los registra web.xml.
 */
public class ServletsTest {
	/**
	 * The "ficheros" digester writes uploads to this directory, and the assertions read the stored
	 * bytes straight from it on disk.
	 */
	private static final File DIR = new File("/datos/p01/ficheros");
	/**
	 * Boundary for every multipart body; the text payload in subidaYDescarga also contains it
	 * mid-line, so the parser is tested against a false boundary.
	 */
	private static final String LIMITE = "LimiteXYZ";

	/**
	 * Every request in the class needs the running application.
	 */
	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
	}

	/** Cuerpo multipart: pares nombre, valor; un valor byte[] va como fichero con el nombre name|fichero. */
	private static byte[] multipart(Object... partes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Arguments are read two at a time (name, then value), so they must come in pairs; the
		// value at i + 1 is read with no bounds check.
		for (int i = 0; i < partes.length; i += 2) {
			// Splits on a literal '|': "x|a.bin" gives ["x", "a.bin"], while "vacio|" gives just
			// ["vacio"] because split drops trailing empty strings, so that part goes out as a
			// plain field with no filename.
			String[] nombre = ((String) partes[i]).split("\\|");
			out.write(("--" + LIMITE + "\r\nContent-Disposition: form-data; name=\"" + nombre[0] + "\"").getBytes(StandardCharsets.UTF_8));
			// Only a part with a filename gets the filename and Content-Type headers, which is
			// what makes it a file part.
			if (nombre.length > 1) out.write(("; filename=\"" + nombre[1] + "\"\r\nContent-Type: application/octet-stream").getBytes(StandardCharsets.UTF_8));
			// The blank line ends the part headers; the content starts right after it.
			out.write("\r\n\r\n".getBytes());
			// A byte[] value is written raw, and a String value is written as UTF-8.
			out.write(partes[i + 1] instanceof byte[] ? (byte[]) partes[i + 1] : ((String) partes[i + 1]).getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes());
		}
		// The trailing "--" marks the final delimiter that closes the body.
		out.write(("--" + LIMITE + "--\r\n").getBytes());
		return out.toByteArray();
	}

	/**
	 * consulta is appended as is, so it is either empty or a query string starting with '?'.
	 */
	private static String subir(String consulta, byte[] cuerpo) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(AplicacionWeb.URL + "/p01UploadServlet" + consulta).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + LIMITE + "\"");
		con.getOutputStream().write(cuerpo);
		// Returns the response body text, which the tests search for success or error messages.
		return AplicacionWeb.leer(con);
	}

	@Test
	public void subidaYDescarga() throws Exception {
		// A nanoTime-based name keeps these files from clashing with files left in DIR by earlier
		// runs.
		String id = "f" + System.nanoTime();
		byte[] binario = new byte[200000];
		// The fixed seed gives the same 200,000 bytes on every run.
		new Random(7).nextBytes(binario);
		// Holds CRLF pairs, a bare "--" line and the boundary mid-line; the stored file must equal
		// it byte for byte.
		byte[] texto = ("linea\r\n--\r\nx --" + LIMITE + " dentro del texto\r\n\r\nfin\r\n").getBytes(StandardCharsets.UTF_8);
		// Sends an accented text field, a binary file, two files whose Windows-style and
		// Unix-style paths share the base name id.txt, and the "vacio|" part, which split turns
		// into a plain empty field.
		String respuesta = subir("?antes=1&digesterID=ficheros", multipart("descripcion", "Ñandú", id + "|" + id + ".bin", binario,
				"otro|C:\\Mis documentos\\" + id + ".txt", texto, "repetido|/tmp/" + id + ".txt", "segundo".getBytes(), "vacio|", new byte[0]));
		assertTrue(respuesta, respuesta.contains("<h1>TransferenciaCorrecta</h1>"));
		assertArrayEquals(binario, Files.readAllBytes(new File(DIR, id + ".bin").toPath()));
		assertArrayEquals(texto, Files.readAllBytes(new File(DIR, id + ".txt").toPath()));
		// Both paths reduce to id.txt; the first file keeps that name and the clashing second one
		// is stored as id1.txt.
		assertEquals("segundo", new String(Files.readAllBytes(new File(DIR, id + "1.txt").toPath())));

		HttpURLConnection descarga = (HttpURLConnection) new URL(AplicacionWeb.URL + "/p01DownloadServlet?readerID=ficheros&oid=" + id + ".bin").openConnection();
		assertArrayEquals(binario, descarga.getInputStream().readAllBytes());
		// The download names the file both as name and as filename in an attachment disposition.
		assertEquals("attachment;name=\"" + id + ".bin\";filename=\"" + id + ".bin\"", descarga.getHeaderField("Content-Disposition"));
		// A relative path that climbs out of the readerID directory is refused with an error page
		// instead of file content.
		assertTrue(AplicacionWeb.get("/p01DownloadServlet?readerID=ficheros&oid=../../../etc/passwd").contains("Fichero fuera del directorio permitido"));
	}

	@Test
	public void peticionesRechazadas() throws Exception {
		String id = "r" + System.nanoTime();
		// 1,100,000 bytes is over the 1,048,576-byte (1 MiB) limit, so the upload is rejected.
		assertTrue(subir("?digesterID=ficheros", multipart("g|" + id, new byte[1100000])).contains("supera el limite de 1048576 bytes"));
		// There is no digesterID in either the query or the form, so the request fails.
		assertTrue(subir("", multipart("a", "b", "f|" + id, new byte[] { 1 })).contains("The digesterID parameter has not been received"));
		assertTrue(AplicacionWeb.post("/p01UploadServlet?digesterID=ficheros", "a", "b").contains("La peticion no es multipart/form-data"));
		// None of the rejected requests above left a file named id behind.
		assertFalse(new File(DIR, id).exists());
		// digesterID como campo del formulario
		assertTrue(subir("", multipart("digesterID", "ficheros", "f|" + id, new byte[] { 1 })).contains("TransferenciaCorrecta"));
		// Here digesterID comes from a form field read before the file part, and the file is
		// written.
		assertTrue(new File(DIR, id).exists());
	}

	@Test
	public void ficherosEnBaseDeDatos() throws Exception {
		String oid = "b" + System.nanoTime();
		SQLHelpper h = new SQLHelpper(SQLHelpper.obtainConnectionProperties("p01", "p01DataBase"));
		// The row gets an EMPTY_BLOB first, so the "bd" digester has a BLOB to write the upload
		// into.
		SQLHelpper.StatementWrapper fila = h.createStatement("INSERT INTO FICHEROS (OID, CONTENIDO) VALUES (?, EMPTY_BLOB())");
		fila.setString(1, oid);
		h.executeStatement(fila);
		byte[] binario = new byte[50000];
		new Random(11).nextBytes(binario);
		assertTrue(subir("?digesterID=bd&oid=" + oid, multipart("f|datos.bin", binario)).contains("TransferenciaCorrecta"));
		// Through split, "f|" becomes a plain empty field with no file; the request still
		// succeeds, and the download below still returns the first upload.
		assertTrue(subir("?digesterID=bd&oid=" + oid, multipart("f|", new byte[0])).contains("TransferenciaCorrecta"));
		HttpURLConnection descarga = (HttpURLConnection) new URL(AplicacionWeb.URL + "/p01DownloadServlet?readerID=bd&oid=" + oid).openConnection();
		assertArrayEquals(binario, descarga.getInputStream().readAllBytes());
	}

	@Test
	public void parametroDeLaUrlConAcentos() throws Exception {
		// The value comes back with its non-ASCII characters unchanged.
		assertEquals("Ñandú", new ParamPart("nombre", "Ñandú").getStringValue());
	}

	@Test
	public void formularioDelNavegador() throws Exception {
		String id = "n" + System.nanoTime() + ".txt";
		// The page takes the target file name from its query string and submits the form from the
		// browser.
		String dom = AplicacionWeb.navegador("subida", "/pruebaSubida.html?" + id);
		assertTrue(dom, dom.contains("<pre id=\"resultado\">TransferenciaCorrecta"));
		// The file must hold exactly the text the page submitted, decoded as UTF-8 with its CRLF
		// kept.
		assertEquals("contenido ñ del navegador\r\n--linea", new String(Files.readAllBytes(new File(DIR, id).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void serializadorSirveAlLlegarAlLimite() throws Exception {
		AplicacionWeb.get("/p01SerializerTestServlet"); // sin txt no encola: solo arranca el servlet y su cola
		// Gives the servlet's serving thread time to start and wait.
		Thread.sleep(100);
		// Output is read only from this mark on, so log lines from earlier tests are ignored.
		int marca = AplicacionWeb.marca();
		AplicacionWeb.get("/p01SerializerTestServlet?txt=uno");
		AplicacionWeb.get("/p01SerializerTestServlet?txt=dos");
		Thread.sleep(200);
		// Two queued items are below the limit, so nothing has been served yet.
		assertFalse(AplicacionWeb.salidaDesde(marca).contains("Sirviendo"));
		AplicacionWeb.get("/p01SerializerTestServlet?txt=tres");
		// The third item reaches the limit; the loop polls up to 50 × 50 ms for the last line.
		for (int i = 0; i < 50 && !AplicacionWeb.salidaDesde(marca).contains("Sirviendo a tres"); i++) Thread.sleep(50);
		String salida = AplicacionWeb.salidaDesde(marca);
		// The contains check matters because indexOf returns -1 for a missing line, and -1 would
		// pass the ordering checks.
		assertTrue(salida, salida.indexOf("Sirviendo a uno") < salida.indexOf("Sirviendo a dos")
				&& salida.indexOf("Sirviendo a dos") < salida.indexOf("Sirviendo a tres") && salida.contains("Sirviendo a uno"));
	}
}
