/*
 * Stand-in for WebLogic's weblogic.net.http.HttpsURLConnection (not available outside WebLogic).
 * It hands the work to the JDK's own https connection, forwarding only the members that
 * p01.exe.ejie.net.BaseNetRequest calls.
 */
package weblogic.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpsURLConnection extends HttpURLConnection {
	private HttpURLConnection _jdk;

	public HttpsURLConnection(URL url) {
		super(url);
	}

	/** Opens the JDK connection once, with what was set on this one. */
	private HttpURLConnection jdk() throws IOException {
		if (_jdk == null) {
			_jdk = (HttpURLConnection) url.openConnection();
			_jdk.setConnectTimeout(getConnectTimeout());
			_jdk.setReadTimeout(getReadTimeout());
			_jdk.setRequestMethod(method);
			_jdk.setDoOutput(doOutput);
			for (Map.Entry<String, List<String>> e : getRequestProperties().entrySet())
				for (String value : e.getValue()) _jdk.addRequestProperty(e.getKey(), value);
			connected = true;
		}
		return _jdk;
	}

	public void connect() throws IOException {
		jdk().connect();
	}

	public OutputStream getOutputStream() throws IOException {
		return jdk().getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return jdk().getInputStream();
	}

	public void disconnect() {
		if (_jdk != null) _jdk.disconnect();
	}

	public boolean usingProxy() {
		return _jdk != null && _jdk.usingProxy();
	}
}
