/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/** Appends each line, with its level and class, to the log file. */
public class Log {
	private final String clase;
	private final String fichero;

	public Log(String clase, String fichero) {
		this.clase = clase;
		this.fichero = fichero;
	}

	public void getCat(int nivel, String mensaje) {
		try (FileWriter out = new FileWriter(fichero, true)) {
			out.write(new Date() + " [" + nivel + "] " + clase + ": " + mensaje + System.lineSeparator());
		} catch (IOException e) {
			System.err.println(mensaje);
		}
	}
}
