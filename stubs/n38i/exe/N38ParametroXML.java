/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import java.util.ArrayList;
import java.util.List;

/** A session parameter: its name and values. */
public class N38ParametroXML {
	private String nombre;
	private final List valores = new ArrayList();

	public void n38setParametro(String nombre) {
		this.nombre = nombre;
	}

	public void n38addValor(String valor) {
		valores.add(valor);
	}

	public String n38getName() {
		return nombre;
	}

	public List n38getValores() {
		return valores;
	}
}
