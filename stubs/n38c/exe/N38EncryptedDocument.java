/*
 * Plain stand-in for the XLNets sign-in client (n38c.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets client.
 */
package n38c.exe;

import org.w3c.dom.Document;

/** The stand-in interpreter does not encrypt its answers, so they are returned as they come. */
public class N38EncryptedDocument {
	public Document n38ParsearEncriptado(Document documento) {
		return documento;
	}
}
