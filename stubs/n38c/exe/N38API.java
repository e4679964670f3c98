/*
 * Plain stand-in for the XLNets sign-in client (n38c.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets client.
 */
package n38c.exe;

import javax.servlet.http.HttpServletRequest;

/** The client API of an anonymous session: only built from the request. */
public class N38API {
	private final HttpServletRequest request;

	public N38API(HttpServletRequest request) {
		this.request = request;
	}
}
