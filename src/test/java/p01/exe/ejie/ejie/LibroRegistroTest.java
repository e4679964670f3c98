/*
 * Makes register entries through LibroRegistro against the substitute registry that
 * AplicacionWeb.arrancar starts on port 7003 with the web application. It covers the four entry
 * kinds, the number prefix each one gets, and consecutive numbering. It also checks three
 * failures: a reply that is not an entry, a rejection from the registry, and a local validation
 * error. The last test runs LibroRegistro's own main in a separate JVM.
 */
package p01.exe.ejie.ejie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;

/**
 * Apuntes en el Libro de Registro (su sustituto, en la URL de la configuración de ejemplo).
 */
public class LibroRegistroTest {

	/**
	 * Starts the shared server once; further calls to arrancar return at once.
	 */
	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
	}

	@Test
	public void cadaApunteConSuSentidoYEntorno() throws Exception {
		LibroRegistro libro = new LibroRegistro();
		// One second of slack, so an entry date equal to the current time still passes the
		// not-before check.
		Date antes = new Date(System.currentTimeMillis() - 1000);
		LibroRegistro.Apunte entrada = libro.nuevaEntradaInterna("p01", "1356", "DOMA", "obs");
		// Each kind gets its own prefix: EI internal entry, SI internal exit, EE external entry
		// and SE external exit.
		assertTrue(entrada.numeroRegistro, entrada.numeroRegistro.startsWith("EI-"));
		assertTrue(!entrada.fechaRegistro.before(antes));
		assertTrue(libro.nuevaSalidaInterna("p01", "1356", "DOMA", null).numeroRegistro.startsWith("SI-"));
		assertTrue(libro.nuevaEntradaExterna("p01", "1356", "Ana Ruiz", "Bilbao", "x").numeroRegistro.startsWith("EE-"));
		String primera = libro.nuevaSalidaExterna("p01", "1356", "Ana Ruiz", "Bilbao", "x").numeroRegistro;
		String segunda = libro.nuevaSalidaExterna("p01", "1356", "Ana Ruiz", "Bilbao", "x").numeroRegistro;
		assertTrue(primera.startsWith("SE-"));
		// The numbers after the three-character prefix must be consecutive: SE-41 followed by
		// SE-42.
		assertEquals(Integer.parseInt(primera.substring(3)) + 1, Integer.parseInt(segunda.substring(3)));
	}

	@Test
	public void respuestasQueNoSonUnApunte() throws Exception {
		try {
			// The error page answers with HTML, so parsing the reply fails and the description
			// quotes its start.
			new LibroRegistro(AplicacionWeb.URL + "/p01Error.jsp").nuevaEntradaInterna("p01", "1", "DOMA", null);
			fail();
		} catch (LibroRegistroException e) {
			assertTrue(e.getDescription(), e.getDescription().contains("Formato incorrecto de la respuesta obtenida al hacer el apunte: <html>"));
		}
		try {
			// Un modelo de espacios pasa la validación local y el registro lo rechaza
			new LibroRegistro().nuevaEntradaInterna("p01", "   ", "DOMA", null);
			fail();
		} catch (LibroRegistroException e) {
			assertTrue(e.getDescription(), e.getDescription().contains("Codigo Error = E01: Falta el modelo"));
		}
		try {
			// A null town for the counterpart must be refused with that text.
			new LibroRegistro().nuevaEntradaExterna("p01", "1", "Ana", null, null);
			fail();
		} catch (LibroRegistroException e) {
			assertTrue(e.getDescription().contains("poblacion de interlocutor no nula"));
		}
	}

	@Test
	public void elProgramaDePrueba() throws Exception {
		// Starts a JVM from the same java.home with the same classpath, running
		// LibroRegistro.main; stderr is merged into the captured output, and the process must exit
		// with 0.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "p01.exe.ejie.ejie.LibroRegistro").redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		assertTrue(salida, salida.contains("Apunte (numero,fecha): EE-") && salida.contains("Apunte (numero,fecha): SI-"));
	}
}
