/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import java.util.Hashtable;
import java.util.Properties;

import n38c.exe.N38ConstantesWLToolkit;

/** Settings of the interpreter side, from the same properties file as the client's. */
public class N38Constantes {
	public static String n38NombreFicheroPropiedades = N38ConstantesWLToolkit.n38PathN38c;
	private static final Properties AJUSTES = N38ConstantesWLToolkit.cargar(n38NombreFicheroPropiedades);
	public static String n38Log = AJUSTES.getProperty("n38Log", "false");
	public static String n38FicheroLog = AJUSTES.getProperty("n38FicheroLog");
	public static String n38CookieFirma = AJUSTES.getProperty("n38CookieFirma", "true");
	private static final Hashtable SERVIDORES = new Hashtable();

	public static boolean contieneKEY(String key) {
		return SERVIDORES.containsKey(key);
	}

	public static void setItemHashServidores(String key, String[] servidores) {
		SERVIDORES.put(key, servidores);
	}

	static Properties ajustes() {
		return AJUSTES;
	}
}
