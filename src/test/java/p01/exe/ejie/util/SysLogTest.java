/*
 * Checks which SysLog.log calls reach SysLog.out under the global and per-component levels of
 * properties files written under /config. Output goes to a buffer while mixed messages are logged,
 * and the original stream is restored in finally.
 */
package p01.exe.ejie.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Niveles de log de la sección sysLog de cada aplicación.
 */
public class SysLogTest {

	/**
	 * Writes /config/<app>/<app>.properties.xml with the sysLog element wrapped in properties;
	 * creating it needs write access at the filesystem root.
	 */
	private static void configurar(String app, String sysLog) throws Exception {
		File dir = new File("/config/" + app);
		dir.mkdirs();
		Files.write(new File(dir, app + ".properties.xml").toPath(),
				("<properties>" + sysLog + "</properties>").getBytes("UTF-8"));
	}

	@Test
	public void escribeODescartaSegunLosNiveles() throws Exception {
		configurar("p01log1", "<sysLog level='20'><component name='a' level='40' ignoreGlobal='true'/>"
				+ "<component name='b' level='40'/></sysLog>");
		configurar("p01log2", "<sysLog level=''><component name='c' level='20'/></sysLog>");
		configurar("p01log3", "<sysLog level='0'/>");
		SysLog.reset();
		SysLog.getLogLevel("p01log1");
		SysLog.getLogLevel("p01log2");
		SysLog.getLogLevel("p01log3");
		OutputStream original = SysLog.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		SysLog.out = salida;
		try {
			SysLog.log(SysLog.WARNING, "p01log1", "1");
			SysLog.log(SysLog.INFO, "p01log1", "no");
			SysLog.log(SysLog.DEBUG, "p01log1", "a", "2");
			SysLog.log(SysLog.INFO, "p01log1", "b", "no");
			SysLog.log(SysLog.EXCEPTION, "p01log2", "no");
			SysLog.log(SysLog.WARNING, "p01log2", "c", "3");
			SysLog.log(SysLog.INFO, "p01log2", "c", "no");
			SysLog.log(SysLog.EXCEPTION, "p01log3", "no");
			SysLog.log(SysLog.EXCEPTION, "", "no");
			SysLog.log(SysLog.DEBUG, "p01sinfichero", "4");
		} finally {
			SysLog.out = original;
		}
		// Only 1 to 4 pass: a's level with ignoreGlobal lets DEBUG through, b without it still
		// blocks INFO, and an application without a file logs even DEBUG.
		assertEquals("1234", salida.toString());
		assertEquals(40, SysLog.getLogLevel("p01log1", "a"));
	}
}
