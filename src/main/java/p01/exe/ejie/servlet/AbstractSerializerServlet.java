package p01.exe.ejie.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import p01.exe.ejie.util.AbstractExecQueue;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * Esta clase es la base para la implementación de un servlet a medida
 * que actúe poniendo en una cola determinada las llamadas que le llegan
 * a través de la interfaz que se implemente.<br>
 * Sirve para serializar las peticiones que llegan a un determinado proceso
 * que conviene que se ejecute sin mucho paralelismo.<br>
 * Este servlet ya es capaz de leer una configuracion de la cola por medio
 * de tres parametros (appCode[fichero de configuracion donde buscar la
 * configuracion], workerClass[se corresponde a la clase concreta del
 * worker de la cola] y los parametros lowerLimit y upperLimit de la
 * <a href="AbstractExecQueue.html">AbstractExecQueue</a> que son los
 * limites inferior y superior de elementos a procesar.<br>
 * El servlet se encarga de configurar correctamente la cola para que,
 * mediante la <a href="AbstractExecQueue.html">AbstractExecQueue</a>
 * se encargue de ir poniendo en la cola los elementos recibidos para su
 * procesamiento asincrono.<br>
 */
public abstract class AbstractSerializerServlet extends HttpServlet {
	/** Config del servlet */
	private ServletConfig _config = null;
	/** Cola de ejecuciones para serializar las llamadas */
	private AbstractExecQueue _execQueue = null;

	/**
   * Informacion acerca del servlet.
   * 
   * @return Devuelve lo grabado en el TXT de autoria DOMA.
   */
  public String getServletInfo() {
      return "p01: Servlet de serializacion de llamadas\r\n" +
             "(c)DOMA: Direccion de la Oficina para la Modernizacion de la Administracion";
  }

	/**
   * Inicializa el servlet
   *
   * @param config Configuración del servlet.
   */
  public void init(ServletConfig config) throws ServletException {
		super.init(config);

    SysLog.logLine(SysLog.INFO, "p01", "Servlet",
									 "\r\n\r\n<<p01:SerializerServlet>>:Inicializando la cola de ejecución......");
		_config = config;

		// Cargamos la configuracion
		String appCode = _config.getInitParameter("appCode");
		if (appCode == null || appCode.length() == 0) {
			// Se genera error si no está definido el "appCode" en el "web.xml"
			// El "appCode" debe de ser el nombre del properties donde está la config del servlet
			throw new ServletException("p01:SerializerServlet: No se ha especificado el codigo de aplicacion al configurar el servlet en el fichero web.xml");
		}

		String instance = _config.getInitParameter("instance");
		String xPath = "serializerServlet";
		if (instance != null && instance.length() > 0) {
			xPath += "[@id='" + instance + "']";
		}

		String workerClass = XMLProperties.getString(appCode, xPath+"/workerClass");
		int lowerLimit = XMLProperties.getInt(appCode, xPath+"/lowerLimit");
		int upperLimit = XMLProperties.getInt(appCode, xPath+"/upperLimit");
		if (lowerLimit<0 || upperLimit<0) {
			// Se genera error si están mal configurados los límites
			throw new ServletException("p01:SerializerServlet: El limite inferior o superior especificados para la cola no son validos");
		}
		if (workerClass == null || workerClass.length() == 0) {
			// No se ha configurado bien la clase
			throw new ServletException("p01:SerializerServlet: El nombre de la clase que se encarga de procesar la cola especificado en el fichero "+appCode+".properties NO es valido");
		}

    SysLog.logLine(SysLog.INFO, "p01", "Servlet",
					 "Configuracion:\r\n" +
				     "\tAppCode: "+appCode+"\r\n" +
					 "\tWorkerClass: "+workerClass+"\r\n" +
					 "\tLimites(inf,sup): "+lowerLimit+","+upperLimit+"\r\n\r\n\r\n");

		try {
			// Finalmente instanciamos la clase del worker
			_execQueue = (AbstractExecQueue)Class.forName(workerClass).newInstance();
			_execQueue.setLimits(lowerLimit, upperLimit);
		}
		catch (ClassNotFoundException e) {
			throw new ServletException("p01:SerializerServlet: Error al instanciar la clase procesadora '"+workerClass+"': La clase no existe:\r\n"+e.toString());
		}
		catch (InstantiationException e) {
			throw new ServletException("p01:SerializerServlet: Error al instanciar la clase procesadora '"+workerClass+"': No se puede instanciar la clase:\r\n"+e.toString());
		}
		catch (IllegalAccessException e) {
			throw new ServletException("p01:SerializerServlet: Error al acceder a la clase procesadora '"+workerClass+"': No se puede acceder\r\n"+e.toString());
		}
		catch (ClassCastException e) {
			throw new ServletException("p01:SerializerServlet: Error al instanciar la clase procesadora '"+workerClass+"': No es del tipo esperado ya que no es una subclase de p01.exe.ejie.util.AbstractExecQueue");
		}
	}

	/**
   * Desctrucción del servlet.
   */
	public void destroy() {
	}

	/**
   * Da servicio al servlet procesando las peticiones.
   * Si el objeto a procesar es null, se asume que no se tiene que poner en la cola
   * para su procesamiento.
   *
   * @param req Petición.
   * @param res Respuesta.
   */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		// Encolamos el objeto procesado por medio de la petición
		Object obj = getObjectToProcess(req);
		if (obj != null) {
			_execQueue.push(obj);
		}
	}

	/**
	 * Devuelve el objeto que se tiene que encolar.
   * Este método es abstracto para que las clases concretas de usuario implementen
   * un convertidor de la petición al objeto que se desea serializar.
   *
	 * @param req Petición.
	 */
	protected abstract Object getObjectToProcess(HttpServletRequest req);
}
