/*
 * Checks the Test module's search in three ways. A browser page runs SearchNav in a Castilian and
 * a Basque session. Direct servlet calls check the first-page header and reject page numbers out
 * of range. Unit checks cover Pager navigation and blocks and the rules of Search.
 */
package p01.exe.ejie.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.AplicacionWeb;
import p01.exe.ejie.util.Pager;

/**
 * El buscador de prueba (Test.search) en p01Test.jsp, paginado con SearchNav, y las reglas de Pager y Search.
 */
public class BuscadorTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		AplicacionWeb.arrancar();
	}

	/**
	 * Loads the page in the named browser session and returns the text of the result pre; 20 is
	 * the length of the opening tag <pre id="resultado">.
	 */
	private static String navegador(String sesion, String consulta) throws Exception {
		String dom = AplicacionWeb.navegador(sesion, "/pruebaBuscador.html" + consulta);
		int i = dom.indexOf("<pre id=\"resultado\">");
		return dom.substring(i + 20, dom.indexOf("</pre>", i));
	}

	@Test
	public void paginasEnDosSesionesEIdiomas() throws Exception {
		// Each line holds the localized heading, the elements of one page and the count of
		// elements on it. Pages 1 and 2 appear twice, then page 2 again. "?eus" switches the
		// second session to Basque.
		assertEquals("Resultados de la búsqueda:1,2,3,4,5:5\nResultados de la búsqueda:6,7,8,9,10:5\n"
				+ "Resultados de la búsqueda:1,2,3,4,5:5\nResultados de la búsqueda:6,7,8,9,10:5\n"
				+ "Resultados de la búsqueda:6,7,8,9,10:5", navegador("cast", ""));
		assertEquals("Bilaketaren emaitzak:1,2,3,4,5:5\nBilaketaren emaitzak:6,7,8,9,10:5\n"
				+ "Bilaketaren emaitzak:1,2,3,4,5:5\nBilaketaren emaitzak:6,7,8,9,10:5\n"
				+ "Bilaketaren emaitzak:6,7,8,9,10:5", navegador("eus", "?eus"));
	}

	@Test
	public void cabeceraYPaginaFueraDeRango() throws Exception {
		HttpURLConnection busqueda = (HttpURLConnection) new URL(AplicacionWeb.URL
				+ "/p01rpcTestServlet?module=Test&function=search&param1=busqueda01&param2=x").openConnection();
		String pagina = AplicacionWeb.leer(busqueda);
		// Keeps the session cookie so the page requests reach the search stored under busqueda01.
		String cookie = busqueda.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(pagina, pagina.contains("Se han encontrado 10 resultados para los parámetros indicados")
				&& pagina.contains("Página 1 de 2") && pagina.contains("Resultados del 1 al 5")
				&& pagina.contains("new SearchNav(oRPCForm,'Test','busqueda01')"));
		// 10 results at 5 per page give pages 1 and 2, so both 0 and 3 must make buscadorPg throw
		// "Página ilegal".
		for (int numero : new int[] { 0, 3 }) {
			HttpURLConnection pg = (HttpURLConnection) new URL(AplicacionWeb.URL + "/p01rpcTestServlet").openConnection();
			pg.setDoOutput(true);
			pg.setRequestProperty("Cookie", cookie);
			pg.getOutputStream().write(("xmlRPC=" + URLEncoder.encode("<rpcCall module='Test'><function name='buscadorPg'>"
					+ "<param name='name' type='String'>busqueda01</param><param name='pageNum' type='int'>" + numero
					+ "</param></function></rpcCall>", "UTF-8")).getBytes(StandardCharsets.UTF_8));
			String error = AplicacionWeb.leer(pg);
			assertTrue(error, error.contains("buscadorPg( String name,int pageNum )' en el modulo 'Test' ha lanzado una excepcion")
					&& error.contains("Página ilegal"));
		}
	}

	@Test
	public void bloquesYLimitesDelPaginador() {
		// Page size 10 with 115 elements gives 12 pages: 11 full pages and a last page of 5. The
		// page numbers are grouped in blocks of 5.
		Pager pager = new Pager(10);
		for (int i = 0; i < 115; i++) pager.addPageElement("e" + i);
		assertEquals(12, pager.getPageCount());
		assertEquals(115, pager.getElementCount());
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, pager.getCurrentBlockPageNumbers());
		// On page 1 there is no previous element, and goToPrevPage stays on page 1.
		assertNull(pager.getPrevPageElement());
		pager.goToPrevPage();
		assertEquals(1, pager.getCurrentPageNumber());
		pager.goToPage(7);
		assertArrayEquals(new int[] { 6, 7, 8, 9, 10 }, pager.getCurrentBlockPageNumbers());
		// Page 7 starts at zero-based index (7-1)*10 = 60, so its first element is e60, with e50
		// and e70 as the first elements of its neighbours. Its one-based element numbers run from
		// 61 to 70.
		assertEquals("e60", pager.getCurrentPageElement());
		assertEquals("e50", pager.getPrevPageElement());
		assertEquals("e70", pager.getNextPageElement());
		assertEquals(61, pager.getPageFirstElementNumber());
		assertEquals(70, pager.getPageLastElementNumber());
		pager.goToPage(12);
		// The last block holds only pages 11 and 12, and the last element number is 115, not 120.
		assertArrayEquals(new int[] { 11, 12 }, pager.getCurrentBlockPageNumbers());
		assertNull(pager.getNextPageElement());
		assertEquals(115, pager.getPageLastElementNumber());
		assertEquals("e110", pager.getPageElement(12));
		// goToNextPage on the last page stays on page 12.
		pager.goToNextPage();
		assertEquals(12, pager.getCurrentPageNumber());
		for (int fuera : new int[] { 0, 13 }) {
			try {
				pager.goToPage(fuera);
				fail();
			} catch (IllegalArgumentException e) {
				// A rejected page number leaves the current page unchanged.
				assertEquals(12, pager.getCurrentPageNumber());
			}
		}
	}

	@Test
	public void reglasDeLaBusqueda() throws Exception {
		try {
			// A page size of 0 is rejected.
			new Search(0, new SearchPersistTest());
			fail();
		} catch (IllegalArgumentException e) {
		}
		Search search = new Search(4, new SearchPersistTest());
		// doSearch before initSearch gives null.
		assertNull(search.doSearch("x"));
		try {
			// initSearch without a SearchParameters argument throws SearchException.
			search.initSearch("x");
			fail();
		} catch (SearchException e) {
		}
		search.initSearch("x", new SearchParameters());
		// At page size 4, 3 pages with 2 elements on the last give 10 elements: 4 + 4 + 2.
		assertEquals(3, search.paginas.getPageCount());
		search.paginas.goToPage(3);
		assertEquals(2, search.doSearch("x").size());
		// Un último elemento sin valor no deja una coma colgando
		SearchParameter lista = new SearchParameter("lista", "Lista", 0,
				java.util.Arrays.asList(new SearchParameterValue("25", "a"), new SearchParameterValue(null, null)));
		// toString uses the parameter name and getDescription its label, and the value-less entry
		// adds nothing.
		assertEquals("lista = '25'", lista.toString());
		assertEquals("Lista = '25'", lista.getDescription());
	}
}
