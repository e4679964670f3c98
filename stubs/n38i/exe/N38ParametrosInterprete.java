/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A request to the interpreter: the operation and its parameters in order. */
public class N38ParametrosInterprete implements Serializable {
	private final String operacion;
	private final List parametros = new ArrayList();

	public N38ParametrosInterprete(String operacion) {
		this.operacion = operacion;
	}

	public void addParametro(String parametro) {
		parametros.add(parametro);
	}

	public String getOperacion() {
		return operacion;
	}

	public List getParametros() {
		return parametros;
	}
}
