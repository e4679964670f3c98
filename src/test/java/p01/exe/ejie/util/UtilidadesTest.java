/*
 * Exercises the small helpers of util one by one: string substitution and padding, strict date
 * parsing and formatting, cent amounts, byte and bit conversions, the keyed Bag, directory walking
 * and renaming, resource bundles and the JSP servlet registration generator. File tests work in a
 * TemporaryFolder that JUnit creates and deletes around each test.
 */
package p01.exe.ejie.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Utilidades pequeñas de util, cada una sobre unas pocas entradas.
 */
public class UtilidadesTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void stringUtils() {
		assertEquals("a-b-c", StringUtils.replaceString("a.b.c", ".", "-"));
		Map valores = new HashMap();
		valores.put("nombre", "Ane");
		// A known variable takes its map value, an unknown one becomes the text null, and $$ with
		// no name between the markers stays as it is.
		assertEquals("Hola Ane, null y $$", StringUtils.replaceVariableValues("Hola $nombre$, $otro$ y $$", "$", valores));
		assertEquals("ab***", StringUtils.rPadWithChar("ab", '*', 5));
		assertEquals("007", StringUtils.lPadWithChar("7", '0', 3));
		assertEquals("Ñandú", StringUtils.capitalizeFirstLetter("ñandú"));
		assertEquals("a&amp;b&lt;", StringUtils.filterChars("a&b<", new char[] { '&', '<' }, new String[] { "&amp;", "&lt;" }));
	}

	@Test
	public void dateUtils() {
		assertEquals("2026-12-17", DateUtils.reformatDateString("17/12/2026", "dd/MM/yyyy", "yyyy-MM-dd"));
		// A day past the end of the month gives null rather than rolling over, so parsing is
		// expected to be strict.
		assertNull(DateUtils.getDateFromFormatedString("31/02/2026", "dd/MM/yyyy"));
		assertTrue(DateUtils.getTimeStamp().matches("\\d\\d/\\d\\d/\\d{4} \\[\\d\\d:\\d\\d:\\d\\d:\\d{3}\\]"));
		Calendar hoy = Calendar.getInstance();
		String fecha = new DateUtils().getCurrentDateAsString(9);
		// Built from raw Calendar fields, so there is no zero padding, and MONTH is zero-based,
		// hence the +1.
		assertEquals(hoy.get(Calendar.DAY_OF_MONTH) + "/" + (hoy.get(Calendar.MONTH) + 1) + "/" + hoy.get(Calendar.YEAR), fecha);
		assertTrue(new DateUtils().getCurrentDateAsString(DateUtils.LANGUAGE_CASTELLANO).endsWith(" de " + hoy.get(Calendar.YEAR)));
		assertTrue(new DateUtils().getCurrentDateAsString(DateUtils.LANGUAGE_EUSKERA).contains(hoy.get(Calendar.YEAR) + "-ko "));
	}

	@Test
	public void moneyUtils() {
		assertEquals(1292, MoneyUtils.getCenteuros(12.9234));
		assertEquals(-50, MoneyUtils.getCenteuros("-0,50"));
		assertEquals("12,92", MoneyUtils.format(1292L));
		assertEquals(0.05, MoneyUtils.getDoubleFromCenteuros(5), 0);
		// Negative amounts under one euro keep their sign: -5 cents gives -0.05 and formats as
		// -0,05.
		assertEquals(-0.5, MoneyUtils.getDoubleFromCenteuros(-50), 0);
		assertEquals(-0.05, MoneyUtils.getDoubleFromCenteuros(-5), 0);
		assertEquals("-0,05", MoneyUtils.format(-5L));
	}

	@Test
	public void mathUtilsYBaseBitMap() {
		// Bytes come low first: 258 is 0x0102, so 2 then 1, then two zero bytes.
		assertArrayEquals(new byte[] { 2, 1, 0, 0 }, MathUtils.intToBytes(258));
		assertEquals(-2, MathUtils.bytesToInt(MathUtils.intToBytes(-2)));
		BaseBitMap mapa = new BaseBitMap();
		mapa.setBit(3);
		mapa.incorporateBitMapInfo(new BaseBitMap(MathUtils.setBit(0, 30)));
		assertTrue(mapa.getBit(3) && mapa.getBit(30) && !mapa.getBit(4));
		// The test expects setBitMap to return the bits held before the call: bit 3 is 8 and bit
		// 30 is 1 << 30, and << binds before |.
		assertEquals(8 | 1 << 30, mapa.setBitMap(0));
	}

	@Test
	public void bag() {
		// Storing null returns null; the same key under another name, p01otra, is not found.
		assertNull(Bag.put("p01prueba", "k", null));
		Bag.put("p01prueba", "k", "v");
		assertEquals("v", Bag.get("p01prueba", "k"));
		assertNull(Bag.get("p01otra", "k"));
	}

	@Test
	public void directoryWalkerYRenombrado() throws Exception {
		File raiz = carpeta.newFolder("viejo");
		File sub = new File(raiz, "viejo_sub");
		sub.mkdir();
		Files.write(new File(sub, "viejo.txt").toPath(), "x".getBytes());
		Files.write(new File(raiz, "otro.jsp").toPath(), "y".getBytes());
		DirectoryWalker walker = new DirectoryWalker(raiz.getPath());
		// Both counts span the subdirectory: the two files are viejo.txt and otro.jsp, and the two
		// directories are the root and viejo_sub.
		assertEquals(2, walker.getFiles(f -> true).size());
		assertEquals(2, walker.getDirectories(f -> true).size());
		assertEquals(1, walker.getFilesAndDirectories(f -> f.getName().endsWith(".jsp")).size());

		// Sin subdirectorios solo cambia viejo_sub, no su contenido ni la raíz
		assertEquals(1, new FileUtils().replaceStrInFileNames("viejo", "nuevo", raiz.getPath(), false));
		// The rename succeeds only if viejo.txt kept its name; the next two renames restore the
		// starting tree for the recursive run.
		assertTrue(new File(raiz, "nuevo_sub/viejo.txt").renameTo(new File(raiz, "nuevo_sub/nuevo.txt")));
		new File(raiz, "nuevo_sub").renameTo(sub);
		new File(sub, "nuevo.txt").renameTo(new File(sub, "viejo.txt"));
		// Recursively three names change: viejo_sub, viejo.txt and the root folder itself, which
		// is why raiz no longer exists afterwards.
		assertEquals(3, new FileUtils().replaceStrInFileNames("viejo", "nuevo", raiz.getPath(), true));
		File nueva = new File(carpeta.getRoot(), "nuevo");
		assertTrue(new File(nueva, "nuevo_sub/nuevo.txt").isFile());
		assertTrue(new File(nueva, "otro.jsp").isFile());
		assertFalse(raiz.exists());
	}

	@Test
	public void resources() {
		Locale porDefecto = Locale.getDefault();
		try {
			// With Locale.ROOT as default the no-locale lookup falls to the base bundle; since the
			// default is JVM-wide, finally restores it.
			Locale.setDefault(Locale.ROOT);
			assertEquals("Hola", new Resources().get("saludo"));
			assertEquals("Kaixo", new Resources(new Locale("eu")).get("saludo"));
			assertEquals("Hola", new Resources(new Locale("es"), "properties").get("saludo"));
		} finally {
			Locale.setDefault(porDefecto);
		}
	}

	@Test
	public void jspRegisterGenerator() throws Exception {
		File app = carpeta.newFolder("x12");
		new File(app, "html/admin").mkdirs();
		new File(app, "html/index.jsp").createNewFile();
		new File(app, "html/admin/list.jsp").createNewFile();
		String s = File.separator;
		// Paths are joined with File.separator; the servlet name is the path under html with
		// separators removed, so admin/list.jsp becomes adminlist, while jsp-file keeps the /html
		// prefix.
		Map tags = new JspRegisterGenerator().generateJspRegisterTags(app + s + "html" + s, app + s, s + "html" + s);
		Collection mapeos = ((Map) tags.get("servletMappings")).values();
		Set esperados = new HashSet();
		esperados.add("<servlet-mapping>\r\n\t<servlet-name>index</servlet-name>\r\n\t<url-pattern>/index.jsp</url-pattern>\r\n</servlet-mapping>\r\n");
		esperados.add("<servlet-mapping>\r\n\t<servlet-name>adminlist</servlet-name>\r\n\t<url-pattern>/admin/list.jsp</url-pattern>\r\n</servlet-mapping>\r\n");
		assertEquals(esperados, new HashSet(mapeos));
		assertTrue(((Map) tags.get("servletDefs")).values().contains(
				"<servlet>\r\n\t<servlet-name>adminlist</servlet-name>\r\n\t<jsp-file>/html/admin/list.jsp</jsp-file>\r\n</servlet>\r\n"));
	}
}
