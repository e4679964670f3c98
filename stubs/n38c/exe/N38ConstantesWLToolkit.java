/*
 * Plain stand-in for the XLNets sign-in client (n38c.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets client.
 */
package n38c.exe;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/** Settings of the client, read from the properties file (UTF-8) at n38PathN38c. */
public class N38ConstantesWLToolkit {
	public static String n38PathN38c = "/config/xlnets/n38.properties";
	public static String n38TipoServicio;
	public static String n38TipoSesion;
	public static String n38PathLogin;

	public N38ConstantesWLToolkit(String path) {
		Properties p = cargar(path);
		n38TipoServicio = p.getProperty("n38TipoServicio");
		n38TipoSesion = p.getProperty("n38TipoSesion");
		n38PathLogin = p.getProperty("n38PathLogin");
	}

	public static Properties cargar(String path) {
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			p.load(in);
		} catch (IOException e) {
			// without the file every setting stays unset
		}
		return p;
	}
}
