package p01.exe.ejie.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gestiona conexiones al protocolo http.
 */
public class HttpRequest extends BaseNetRequest {
	/**
	 * Constructor
	 */
	public HttpRequest() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param URL URL a ser invocada, ejemplo: http://servidor:puerto/inicio.jsp
	 * @throws MalformedURLException Si URL no es correcta
	 */
	public HttpRequest(String URL) throws MalformedURLException {
		super(URL);
	}

	/**
	 * Devuelve la conexión http a la URL especificada.
	 * 
	 * @param url URL a conectarse
	 * @return La conexión a la URL
	 */
	public HttpURLConnection getConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
