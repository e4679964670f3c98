package p01.exe.ejie.rpcdispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.net.BaseNetRequest;
import p01.exe.ejie.net.HttpRequest;
import p01.exe.ejie.net.HttpsRequest;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.util.XMap;

/**
 * <p>
 * Cliente RPC.Efectúa una llamada RPC u obtiene el javascript para efectuarla.
 * </p>
 * <p>
 * La forma de proceder implica antes construir un objeto RPCCall , y luego realizar la llamada.
 * La llamada se efectúa mediante una petición HTTP o HTTPS, con las clases de p01.exe.ejie.net.
 * </p>
 * <p>
 * A continuación tenemos ejemplo de uso de la clase para llamar a una función 'validateRuc'
 * que recibe como parámetro el número del CIF.
 * </p>
 * <pre><code>
<%
// Inicializar clases
RPCCall rpc = new RPCCall("RucEcuador");
RPCClient client = new RPCClient("http", "localhost/p01/rpcDispatcher/RPCDispatcher");
RPCFunction function = null;

String param1 = request.getParameter("cif");
String msg = "";

if (param1 != null) {
  // Nombre de la función a llamar
  function = new RPCFunction("validateRuc");
  // Crear parametro y asignar valor
  RPCParameter parameter1 = new RPCParameter(RPCParameter.STRING, "usuario");
  parameter1.setValue(param1);
  // Añadir el parametro a la función
  function.putParameter(parameter1);
  // Añadir la función a la llamada rpc
  rpc.addFunction(function);
  // Representación XML de la llamada RPC
  msg = rpc.toXML();
  // Se invoca a la llamada rpc y se procesa la respuesta (si la hay)
  InputStream result = client.sendRPCCall(rpc);
  // Código para procesar la respuesta
}
%>
* </code></pre> <br>
 * 
 */
public class RPCClient {
	/**
	 * Parametro numerico que identifica al protocolo http.
	 */
	private static final int NETPROTOCOL_HTTP = 0;

	/**
	 * Parametro numerico que identifica al protocolo sslHttp (https).
	 */
	private static final int NETPROTOCOL_HTTPS = 1;

	/**
	 * Tiempo límite de conexión http
	 */
	private static final long HTTPCONNECTION_TIMEOUT = 4000;

	/**
	 * Información adicional a incluir en la llamada rpc.
	 */
	private XMap _rpcProtocolData = null;

	/**
	 * Protocolo web utilizado http o sslHttp (https).
	 */
	private int _netProtocol = 0;

	/**
	 * URL donde se han de enviar las llamadas al dispatcher RPC.
	 */
	private String _targetURL;

	/**
	 * Construye una instancia con el cliente java que permite enviar peticiones RPC desde java.<br>
	 * 
	 * @param RPCURL La misma url utilizada en una llamada http, ejemplo:
	 *        localhost:9080/mimodulo/RPCDispatcher. Si no se indica protocolo se usa http.
	 * @throws MalformedURLException si la URL está incorrecta.
	 */
	public RPCClient(String RPCURL) throws MalformedURLException {
		// Asignar protocolo a utilizar http por defecto.
		// Esto siempre habria que cambiarlo si el protocolo de la url indica otro.
		_targetURL = RPCURL.trim();
		if (_targetURL.startsWith("http://") || _targetURL.startsWith("https://")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Nada que hacer
		}
		else {
			_targetURL = "http://" + _targetURL; //$NON-NLS-1$
			// Siempre http por defecto
		}

		// After the prefixing above, one of these branches always matches, so _netProtocol is
		// always set.
		if (_targetURL.startsWith("http://")) { //$NON-NLS-1$
			_netProtocol = NETPROTOCOL_HTTP;
		}
		else if (_targetURL.startsWith("https://")) { //$NON-NLS-1$
			_netProtocol = NETPROTOCOL_HTTPS;
		}

	}

	/**
	 * Construye una instancia con el cliente java que permite enviar peticiones RPC desde java.<br>
	 * 
	 * @param protocol Protocolo a utilizar en la llamada: 'http' -> http; 'https' -> https.
	 * @param RPCURL La misma url utilizada en una llamada http, ejemplo:
	 *        localhost:9080/mimodulo/RPCDispatcher.
	 * @throws MalformedURLException si se indica un protocolo que no sea 'http' o 'https', o
	 *         si no coincide con el de la url.
	 */
	public RPCClient(String protocol, String RPCURL) throws MalformedURLException {

		// Asignar protocolo a utilizar.
		if (protocol.equalsIgnoreCase("http")) {
			_netProtocol = NETPROTOCOL_HTTP;
		}
		else if (protocol.equalsIgnoreCase("https")) {
			_netProtocol = NETPROTOCOL_HTTPS;
		}
		else {
			throw new MalformedURLException(
					EjieException.composeText("Solo se permiten los protocolos 'http' o 'https'")); //$NON-NLS-1$
		}
		_targetURL = RPCURL.trim();
		if (_targetURL.startsWith("http://") || _targetURL.startsWith("https://") //$NON-NLS-1$ //$NON-NLS-2$
		) {
			// Nada que hacer
		}
		else {
			if (_netProtocol == NETPROTOCOL_HTTP) {
				_targetURL = "http://" + _targetURL; //$NON-NLS-1$
			}
			else if (_netProtocol == NETPROTOCOL_HTTPS) {
				_targetURL = "https://" + _targetURL; //$NON-NLS-1$
			}
		}

		// El protocolo de la url debe coincidir con el indicado
		if ((_targetURL.startsWith("http://") && _netProtocol == NETPROTOCOL_HTTPS) //$NON-NLS-1$
				|| (_targetURL.startsWith("https://") && _netProtocol == NETPROTOCOL_HTTP)) { //$NON-NLS-1$

			throw new MalformedURLException(
					EjieException
							.composeText("El protocolo indicado en la llamada al constructro no coincide con el indicado en la url '" //$NON-NLS-1$
									+ _targetURL
									+ "'")); //$NON-NLS-1$
		}

	}

	/**
	 * Afecta los datos que se utilizan para comunicación a RPCDispatcher.
	 * 
	 * @param rpcProtocolData Datos de protocolo a utilizar o añadir
	 */
	public void setProtocolData(XMap rpcProtocolData) {
		if (_rpcProtocolData == null) {
			// The first map passed is stored by reference. Later setProtocolData and
			// putProtocolData calls modify the caller's map.
			_rpcProtocolData = rpcProtocolData;
		}
		else {
			_rpcProtocolData.putAll(rpcProtocolData);
		}
	}

	/**
	 * Añade/modifica un dato concreto que se va a utilizar para comunicación a RPCDispatcher.
	 * 
	 * @param name Nombre del dato.
	 * @param value Valor del dato que se va a modificar o añadir.
	 */
	public void putProtocolData(String name, String value) {
		if (_rpcProtocolData == null) {
			_rpcProtocolData = new XMap();
		}
		_rpcProtocolData.put(name, value);
	}

	/**
	 * Envia una petición RPC al dispatcher mediante una llamada Post.
	 * 
	 * @param rpcCall Llamada que se desea utilizar.
	 * @return InputStream con la respuesta.
	 */
	public InputStream sendRPCCall(RPCCall rpcCall) throws IOException {
		// De momento, por defecto post

		SysLog
				.log(40, "p01", "rpcDispatcher", "Llamada RPC Http: " //$NON-NLS-1$ //$NON-NLS-2$
						+ rpcCall.toXML()); 
		// All three public senders pass 0, so they differ only in their log text and all send via
		// POST.
		return _doRPCCall(rpcCall, 0);
	}

	/**
	 * Envia una peticion RPC al dispatcher. Actualmente también se envía mediante Post.
	 * 
	 * @param rpcCall Llamada que se desea utilizar.
	 * @return InputStream con la respuesta.
	 */
	public InputStream sendGetRPCCall(RPCCall rpcCall) throws IOException {
		SysLog
				.log(40, "p01", "rpcDispatcher", "Llamada RPC Http via GET: " //$NON-NLS-1$ //$NON-NLS-2$
						+ rpcCall.toXML());
		return _doRPCCall(rpcCall, 0);
	}

	/**
	 * Envia una peticion RPC al dispatcher. Lo hace mediante una llamada via metodo Post.
	 * 
	 * @param rpcCall Llamada RPC que se desea utilizar.
	 * @return InputStream con la respuesta.
	 */
	public InputStream sendPostRPCCall(RPCCall rpcCall) throws IOException {
		SysLog
				.log(40, "p01", "rpcDispatcher", "Llamada RPC Http via POST: " //$NON-NLS-1$ //$NON-NLS-2$
						+ rpcCall.toXML());
		return _doRPCCall(rpcCall, 0);
	}

	/**
	 * Envia una llamada al dispatcher.
	 * 
	 * @param rpcCall Llamada RPC que se desea utilizar.
	 * @param invokeMethod Método de llamada: 0 envía por post el xml, 1 envía por get los
	 *        parámetros.
	 * @return InputStream con la respuesta, o <code>null</code> si el método no se reconoce.
	 */
	private InputStream _doRPCCall(RPCCall rpcCall, int invokeMethod) throws java.io.IOException {
		BaseNetRequest request = null;

		if (_netProtocol == NETPROTOCOL_HTTP) {
			// Es http.
			request = new HttpRequest(_targetURL);

		}
		else if (_netProtocol == NETPROTOCOL_HTTPS) {
			// Constructing HttpsRequest registers the protocol handler once per class loader and
			// can throw an unchecked exception.
			request = new HttpsRequest(_targetURL);
		}

		SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "RPCClient: LlamadaRPC:\r\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ rpcCall.toXML());

		if (invokeMethod == 1) {
			// Envia los parametros por get
			if (rpcCall.getModule() != null) {
				request.putParameter(
						RPCConstants.MODULE,
						URLEncoder.encode(rpcCall.getModule()));
			}
			if (rpcCall.getFunctions() != null && (rpcCall.getFunctions().size() >= 1)) {
				RPCFunction fDeLlamadasRPC = rpcCall.getFunction(0);
				request.putParameter(
						RPCConstants.FUNCTION,
						URLEncoder.encode(fDeLlamadasRPC.getName()));
				// Parameters are sent as PARAMETER plus an index starting at 1, for example
				// "param1", "param2", in map iteration order.
				int i = 1;
				if (fDeLlamadasRPC.getParameters() != null) {
					Iterator it = fDeLlamadasRPC.getParameters().values().iterator();
					while (it.hasNext()) {
						String valor = (String) ((RPCParameter) it.next()).getValue();
						if (valor == null) {
							// A null value is sent as the text NULL_VALUE, so the receiver cannot
							// tell it from that literal string.
							valor = RPCConstants.NULL_VALUE;
						}
						request.putParameter(
								RPCConstants.PARAMETER + i,
								URLEncoder.encode(valor));
						i++;
					}
				}
			}

			// Se introducen los datos del protocolo con el que se llega al dispatcher
			if (_rpcProtocolData != null) {
				Iterator it = _rpcProtocolData.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry ee = (Map.Entry) it.next();
					// Protocol data entries are added without the URL encoding applied to the
					// values above.
					request.putParameter((String) ee.getKey(), (String) ee.getValue());
				}
			}
			// Only the GET branch sets a timeout; the POST branch uses the request's default.
			request.setTimeout(HTTPCONNECTION_TIMEOUT);
			return request.sendUsingGet();

		}
		else if (invokeMethod == 0) {
			// Envia la llamada via post, en el parametro xmlRPC que contiene el documento xml
			// con la cabecera de encoding.
			System.out.println("SEND USING POST");
			System.out.println("===============");
			System.out.println(rpcCall.toXML());
			// The whole call travels as one XML document with the ISO-8859-1 declaration
			// prepended. toXML is rebuilt for each log, print and send.
			request
					.putParameter(
							RPCConstants.RPC_INPUT_NAME,
							RPCConstants.XML_HEADER_DIRECTIVE + rpcCall.toXML());

			// Se introducen los datos del protocolo con el que se llega al dispatcher
			if (_rpcProtocolData != null) {
				// Protocol data travels as a second, separate XML document in its own parameter.
				request
						.putParameter(
								RPCConstants.RPC_PROTOCOL_INPUT_NAME,
								RPCConstants.XML_HEADER_DIRECTIVE + _rpcProtocolData.toXML());
			}
			return request.sendUsingPost();
		}

		// Any invokeMethod other than 0 or 1 sends nothing and returns null.
		return null;
	}
}
