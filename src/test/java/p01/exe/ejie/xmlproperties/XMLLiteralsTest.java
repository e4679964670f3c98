/*
 * Reads per-language literals from /aplic/<app>/html/datos/<app>.text.xml through slash-separated
 * paths, with the language taken from the instance or from the last path segment. A * segment
 * lists children in order, customize fills [?n] markers by index, and any missing literal or file
 * gives an empty string.
 */
package p01.exe.ejie.xmlproperties;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Literales por idioma del fichero instalado /aplic/p01/html/datos/p01.text.xml.
 */
public class XMLLiteralsTest {

	@Test
	public void literalesPorIdioma() {
		XMLLiterals cast = new XMLLiterals("p01", "cast");
		XMLLiterals eus = new XMLLiterals("p01", "eus");
		// A trailing slash still finds the literal.
		assertEquals("Resultados de la búsqueda", cast.get("busqueda/cabecera/titulo/"));
		assertEquals("Bilaketaren emaitzak", eus.get("busqueda/cabecera/titulo"));
		assertEquals("Anterior", XMLLiterals.get("p01", "busqueda/paginador/paginaAnterior/cast"));
		assertEquals(Arrays.asList("Anterior", "Siguiente"), cast.getList("busqueda/paginador/*"));
		assertEquals(Arrays.asList("Aurrekoa", "Hurrengoa"), XMLLiterals.getList("p01", "busqueda/paginador/*/eus"));
		assertEquals("Página 2 de 7", cast.customize("busqueda/localizadorPagina", new String[] { "2", "7" }));
		assertEquals("2. orria, 7 orritatik", XMLLiterals.customize("p01", "busqueda/localizadorPagina/eus", new String[] { "2", "7" }));
	}

	@Test
	public void literalInexistente() {
		assertEquals("", new XMLLiterals("p01", "cast").get("noExiste"));
		assertEquals("", XMLLiterals.get("p01sinfichero", "a/cast"));
		assertEquals("", XMLLiterals.customize("p01", "noExiste", new String[] { "1" }));
	}

	@Test
	public void marcadoresEnOtroOrden() throws Exception {
		// Writes a file under the absolute path /aplic/p01lit, so the test needs permission to
		// create it there.
		java.io.File datos = new java.io.File("/aplic/p01lit/html/datos");
		datos.mkdirs();
		java.nio.file.Files.write(new java.io.File(datos, "p01lit.text.xml").toPath(),
				"<localeText><pagina><eus>[?1] orritatik [?0]. orria</eus></pagina></localeText>".getBytes("UTF-8"));
		// Markers map to argument indexes, not positions: [?1] takes 7 and [?0] takes 2.
		assertEquals("7 orritatik 2. orria", XMLLiterals.customize("p01lit", "pagina/eus", new String[] { "2", "7" }));
	}
}
