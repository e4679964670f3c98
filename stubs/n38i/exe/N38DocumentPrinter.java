/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** The text of a document. */
public class N38DocumentPrinter {
	public static String print(Document documento) {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			return String.valueOf(documento);
		}
	}
}
