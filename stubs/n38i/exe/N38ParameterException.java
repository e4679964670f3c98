/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

public class N38ParameterException extends N38Excepcion {
	public N38ParameterException(String codigo) {
		super(codigo);
	}
}
