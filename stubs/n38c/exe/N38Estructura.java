/*
 * Plain stand-in for the XLNets sign-in client (n38c.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets client.
 */
package n38c.exe;

/** An entry of the organisation: its type and uid. */
public class N38Estructura {
	private final String tipoEntrada;
	private final String uidEntrada;

	public N38Estructura(String tipoEntrada, String uidEntrada) {
		this.tipoEntrada = tipoEntrada;
		this.uidEntrada = uidEntrada;
	}

	public String getTipoEntrada() {
		return tipoEntrada;
	}

	public String getUidEntrada() {
		return uidEntrada;
	}
}
