/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The error document: <error codigo='...'><descripcion>text from the settings</descripcion></error>. */
public class N38GeneradorXMLError {
	public N38GeneradorXMLError(String clase, String ficheroPropiedades, int modo) {
	}

	public Document n38getXMLError(String codigo) {
		return n38getXMLError(codigo, null);
	}

	public Document n38getXMLError(String codigo, Exception causa) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element error = doc.createElement("error");
			error.setAttribute("codigo", codigo);
			Element descripcion = doc.createElement("descripcion");
			descripcion.setTextContent(N38Constantes.ajustes().getProperty(codigo, codigo) + (causa == null ? "" : ": " + causa.getMessage()));
			error.appendChild(descripcion);
			doc.appendChild(error);
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
