package p01.exe.ejie.net;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import p01.exe.ejie.exceptions.EjieException;

import weblogic.net.http.HttpsURLConnection;

/**
 * Gestiona conexiones al protocolo seguro https.<br>
 * ATENCION: <b>Esta clase esta hecha para weblogic. Se puede cargar el stream handler en otro
 * servidor siempre y cuando esta clase se cargue con una implementacion de la clase
 * weblogic.net.http.HttpsURLConnection </b>
 * 
 */

public class HttpsRequest extends BaseNetRequest {
	/**
	 * Indicador de si ya se ha cargado el Stream Handler para que no vuelva a cargarlo
	 */
	static boolean _streamHandlerSet = false;

	/**
	 * Constructor
	 */
	public HttpsRequest() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param URL URL a ser invocada. Debe incluir el protocolo, el host y el puerto, ejemplo:
	 *        https://servidor:puerto/inicio.jsp
	 * @throws MalformedURLException Si URL no es correcta
	 */
	public HttpsRequest(String URL) throws MalformedURLException {
		super(URL);
		// Only this constructor registers the protocol handler. Instances built with the
		// no-argument constructor rely on a registration made earlier in the same class loader.
		_loadStreamHandler();
	}

	/**
	 * Devuelve la conexión https a la URL especificada, usando la implementación de weblogic.
	 * 
	 * @param url URL a conectarse
	 * @return La conexión a la URL
	 */
	public HttpURLConnection getConnection(URL url) {
		// This always returns WebLogic's HttpsURLConnection, whatever the JVM vendor, so those
		// classes must be on the classpath even after the non-WebLogic branches below run.
		return new HttpsURLConnection(url);
	}

	/**
	 * Carga el correspondiente stream handler para el protocolo, solamente si no se ha sido
	 * cargado ya.
	 */
	private void _loadStreamHandler() {
		// The flag is static, so registration happens once per class loader. It is set only after
		// a branch finishes, so a skipped or failed attempt is tried again on the next
		// construction.
		if (!_streamHandlerSet) {
			_streamHandlerSet = false;

			String msVendor = "Microsoft"; //$NON-NLS-1$
			String vendorString = System.getProperty("java.vendor"); //$NON-NLS-1$

			String versionString = System.getProperty("java.version"); //$NON-NLS-1$
			// Only the first three characters are parsed. For example, "1.4.2_08" gives 1.4,
			// "1.2.2" gives 1.2 and "21" gives 21.
			Double version = new Double(versionString.substring(0, Math.min(3, versionString.length())));

			// Microsoft
			//
			if (-1 < vendorString.indexOf(msVendor)) {
				try {
					Class clazz = Class.forName("com.ms.net.wininet.WininetStreamHandlerFactory"); //$NON-NLS-1$
					if (null != clazz) {
						// The JVM accepts a stream handler factory once. Checked failures in this
						// block are swallowed and leave the flag unset, so the constructor still
						// returns.
						URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) clazz
								.newInstance());
					}
					_streamHandlerSet = true;
				}
				catch (ClassNotFoundException e) {
					// Si no se puede cargar, se continúa sin stream handler
				}
				catch (InstantiationException e) {
				}
				catch (IllegalAccessException e2) {
				}
				catch (Exception e3) {
				}
			}

			// Request de Sun
			//

			else if (1.2 <= version) {
				String propertySnService;
				if (null != (System.getProperty("weblogic.class.path"))) { //$NON-NLS-1$
					propertySnService = "weblogic.net"; //$NON-NLS-1$
				}
				else // suponemos que si no es weblogic, y es JRE 1.2 o superior es directamente
						// el de sun
				{
					propertySnService = "com.sun.net.ssl.internal.www.protocol"; //$NON-NLS-1$
				}
				Properties sysProp = System.getProperties();
				String sn = sysProp.getProperty("java.protocol.handler.pkgs"); //$NON-NLS-1$
				if (sn == null) {
					sn = propertySnService;
				}
				else if (sn.indexOf(propertySnService) == -1) {
					// The property holds package prefixes separated by "|". The indexOf check
					// keeps repeated calls from appending the same prefix twice.
					sn += "|" + propertySnService; //$NON-NLS-1$
				}
				sysProp.put("java.protocol.handler.pkgs", sn); //$NON-NLS-1$
				System.setProperties(sysProp);

				// Con weblogic no es necesario registrar el proveedor SSL de Sun.
				if (propertySnService.equals("weblogic.net")) //$NON-NLS-1$
				{
					// WebLogic returns before the flag is set, so this property step repeats on
					// every construction; the duplicate check above keeps it idempotent.
					return;
				}

				try {
					Class clazz = Class.forName("com.sun.net.ssl.internal.ssl.Provider"); //$NON-NLS-1$
					if (null != clazz) {
						// The provider is added only when none named "SunJSSE" is registered, so a
						// second one is never stacked.
						if (null == Security.getProvider("SunJSSE")) //$NON-NLS-1$
						{
							Security.addProvider((Provider) clazz.newInstance());
						}
					}
					_streamHandlerSet = true;
				}
				catch (ClassNotFoundException e) {
					// Unlike the Microsoft branch, failures here abort the HttpsRequest
					// constructor with an unchecked exception.
					throw new RuntimeException(
							EjieException.composeText(
									"No se ha podido cargar el Stream Handler de J2EE, verifica que la clase com.sun.net.ssl.internal.ssl.Provider esta accesible en el classpath" //$NON-NLS-1$
											+ e.toString()));
				}
				catch (InstantiationException e) {
					throw new RuntimeException(
							EjieException.composeText(
									"No se puede instanciar el Stream Handler SSL de de J2EE: " //$NON-NLS-1$
											+ e.toString()));
				}
				catch (IllegalAccessException e2) {
					throw new RuntimeException(
							EjieException.composeText(
									"Aceso ilegal al Stream Handler SSL de J2EE: " //$NON-NLS-1$
											+ e2.toString()));
				}
				catch (Exception e3) {
					throw new RuntimeException(
							EjieException.composeText(
									"Error: " //$NON-NLS-1$
											+ e3.toString()));
				}
			}
		}
	}
}
