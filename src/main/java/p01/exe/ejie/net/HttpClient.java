package p01.exe.ejie.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

/**
 * Cliente que envía por POST un mapa de parámetros a una URL http o https.
 */
public class HttpClient {
	/**
	 * Petición según el protocolo de la URL.
	 */
	private BaseNetRequest _request;

	/**
	 * Constructor
	 * 
	 * @param url URL a invocar (http:// o https://)
	 * @param params Parámetros (nombre, valor) a enviar
	 * @throws MalformedURLException Si la URL no es correcta
	 */
	public HttpClient(String url, Map params) throws MalformedURLException {
		if (url != null && url.toLowerCase().startsWith("https://"))
			_request = new HttpsRequest(url);
		else
			_request = new HttpRequest(url);

		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				_request.putParameter((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/**
	 * Envía los parámetros por POST.
	 * 
	 * @return La respuesta
	 * @throws IOException Si falla la comunicación
	 */
	public InputStream sendPostHttpCall() throws IOException {
		return _request.sendUsingPost();
	}
}
