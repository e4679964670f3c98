/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

/** An error with its XLNets code (E002, E003, E115, W009...). */
public class N38Excepcion extends Exception {
	private final String codigo;
	private String info;

	public N38Excepcion(String codigo) {
		super(codigo);
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String toString() {
		return getClass().getName() + ": " + codigo + (info == null ? "" : info);
	}
}
