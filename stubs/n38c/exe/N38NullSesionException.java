/*
 * Plain stand-in for the XLNets sign-in client (n38c.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets client.
 */
package n38c.exe;

public class N38NullSesionException extends Exception {
	public N38NullSesionException(String mensaje) {
		super(mensaje);
	}
}
