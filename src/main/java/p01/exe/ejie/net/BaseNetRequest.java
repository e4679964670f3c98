package p01.exe.ejie.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Petición a una URL con parámetros, enviada por GET o por POST. Cada subclase obtiene la conexión
 * del protocolo que gestiona (http, https) en <code>getConnection</code>.
 */
public abstract class BaseNetRequest {
	/**
	 * Codificación con la que se envían los parámetros por POST.
	 */
	private static final String ENCODING = "UTF-8";

	/**
	 * URL a la que se envía la petición.
	 */
	protected URL _url;

	/**
	 * Parámetros de la petición, en orden de inserción.
	 */
	protected Map _parameters = new LinkedHashMap();

	/**
	 * Tiempo límite de conexión y lectura en milisegundos (0: sin límite).
	 */
	protected long _timeout = 0;

	/**
	 * Constructor
	 */
	public BaseNetRequest() {
	}

	/**
	 * Constructor
	 * 
	 * @param url URL a invocar, con protocolo, host y puerto.
	 * @throws MalformedURLException Si la URL no es correcta
	 */
	public BaseNetRequest(String url) throws MalformedURLException {
		_url = new URL(url);
	}

	/**
	 * Devuelve la conexión a la URL indicada.
	 * 
	 * @param url URL a conectarse
	 * @return La conexión a la URL
	 * @throws IOException Si no se puede abrir la conexión
	 */
	public abstract HttpURLConnection getConnection(URL url) throws IOException;

	/**
	 * Establece el tiempo límite de conexión y de lectura.
	 * 
	 * @param timeout milisegundos
	 */
	public void setTimeout(long timeout) {
		_timeout = timeout;
	}

	/**
	 * Añade (o sustituye) un parámetro de la petición.
	 * 
	 * @param name Nombre del parámetro
	 * @param value Valor del parámetro
	 */
	public void putParameter(String name, String value) {
		_parameters.put(name, value);
	}

	/**
	 * Envía la petición por GET.
	 * 
	 * @return La respuesta
	 * @throws IOException Si falla la comunicación
	 */
	public InputStream send() throws IOException {
		return sendUsingGet();
	}

	/**
	 * Envía la petición por GET: los parámetros se añaden a la URL tal como se han indicado.
	 * 
	 * @return La respuesta
	 * @throws IOException Si falla la comunicación
	 */
	public InputStream sendUsingGet() throws IOException {
		String query = _getQueryString(false);
		String url = _url.toString();
		if (query.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection connection = _openConnection(new URL(url));
		connection.setRequestMethod("GET");
		return connection.getInputStream();
	}

	/**
	 * Envía la petición por POST, con los parámetros codificados como formulario.
	 * 
	 * @return La respuesta
	 * @throws IOException Si falla la comunicación
	 */
	public InputStream sendUsingPost() throws IOException {
		byte[] body = _getQueryString(true).getBytes(ENCODING);
		HttpURLConnection connection = _openConnection(_url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		return connection.getInputStream();
	}

	private HttpURLConnection _openConnection(URL url) throws IOException {
		HttpURLConnection connection = getConnection(url);
		connection.setConnectTimeout((int) _timeout);
		connection.setReadTimeout((int) _timeout);
		return connection;
	}

	private String _getQueryString(boolean encode) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = _parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = (String) entry.getValue();
			if (sb.length() > 0) sb.append('&');
			sb.append(encode ? URLEncoder.encode((String) entry.getKey(), ENCODING) : entry.getKey());
			sb.append('=').append(encode && value != null ? URLEncoder.encode(value, ENCODING) : value);
		}
		return sb.toString();
	}
}
