package p01.exe.ejie.rpcdispatcher;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Esta clase contiene informacion sobre una invocacion RPC: Los objetos recibidos
 * por el servlet, los argumentos si los hay, informacion de sesion y
 * cualquier informacion valida que pueda ser de utilidad para los objetos
 * encargdos de servir las llamadas.
 * Dentro de una sola llamada, puede haber llamadas recursivas. En ese caso las
 * llamadas previas quedan en una pila.
 * Este objeto se deposita entre los atributos del request para que los
 * aplicativos puedan accederlo.
 *
 */
public class RPCContext
{
/** El call RPC al cual pertenece el contexto actual */
public RPCCall rpcCall;

/** El contexto de aplicacion donde corre el servlet */
public ServletContext application;

/** El objeto servlet request recibido */
public HttpServletRequest request;
/** La respuesta generada */
public HttpServletResponse response;

/** Datos de protocolo */
public Map protocolData;

/** llamadas anteriores y sus resultados */
public Stack previousCallsResults = new Stack ();

/** Token asociado a la invocacion RPC */
public String token;

/** Nombre del thread que procesa el contexto */
public String threadName;
/** URL de la pagina destino */
public String targetPage;
/** Indica si la pagina destino es absoluta o relativa */
public boolean absoluteRedirect = false;

/**
 * Destructor de este objeto. Libera los objetos involucrados de tal manera que
 * puedan ser colectados por el recolector de basura
 */
public void invalidate (
	)
{
	// Request attributes are cleared before the request reference is dropped, because the loop
	// needs the request. This also removes this context from the request attributes. application,
	// response and threadName are left as they are.
	rpcCall = null;
	for (Enumeration e = request.getAttributeNames (); e.hasMoreElements ();)
	{
		String attr = (String) e.nextElement ();
		request.removeAttribute (attr);
	}
	request = null;
	protocolData = null;
	// A fresh empty stack rather than null, so code that still pushes or pops on
	// previousCallsResults after invalidation does not meet a null.
	previousCallsResults = new Stack ();
	token = null;
	targetPage = null;
	absoluteRedirect = false;
}

/**
 * Lanza una excepcion del sistema.
 *
 * @param description Descripcion del evento
 * @exception RPCException Excepcion lanzada con la informacion indicada.
 */

public void throwRPCException (
	String description
	) throws RPCException
{
	// Every throwRPCException overload always throws. Since they are declared void, a caller
	// inside a method that returns a value still needs its own return or throw after the call.
	throw (new RPCException (this, description));
}

/**
 * Lanza una excepcion del sistema.
 *
 * @param errorCode Codigo asignado al evento
 * @param description Descripcion del evento
 * @exception RPCException Excepcion lanzada con la informacion indicada.
 */

public void throwRPCException (
	int errorCode,
	String description
	) throws RPCException
{
	throw (new RPCException (this, errorCode, description));
}


/**
 * Lanza una excepcion del sistema.
 *
 * @param ex Excepcion lanzada
 * @exception RPCException Excepcion lanzada con la informacion indicada.
 */

public void throwRPCException (
	Throwable ex
	) throws RPCException
{
	throw (new RPCException (this, ex));
}


/**
 * Lanza una excepcion del sistema.
 *
 * @param description Descripcion del evento
 * @param ex Excepcion lanzada
 * @exception RPCException Excepcion lanzada con la informacion indicada.
 */

public void throwRPCException (
	String description,
	Throwable ex
	) throws RPCException
{
	throw (new RPCException (this, description, ex));
}


/**
 * Lanza una excepcion del sistema.
 *
 * @param errorCode Codigo asignado al evento
 * @param description Descripcion del evento
 * @param ex Excepcion lanzada
 * @exception RPCException Excepcion lanzada con la informacion indicada.
 */

public void throwRPCException (
	int errorCode,
	String description,
	Throwable ex
	) throws RPCException
{
	throw (new RPCException (this, errorCode, description, ex));
}

/**
 * Agrega un dato de protocolo
 *
 * @param name El nombre del dato de protocolo
 * @param value Su valor
 */

public void setProtocolData (
	String name,
	String value
	)
{
	// The map is created on the first write, so a context that never receives protocol data keeps
	// protocolData null.
	if (protocolData == null)
	{
		protocolData = new HashMap ();
	}
	protocolData.put (name,value);
}

/**
 * Recupera un dato de protocolo
 *
 * @param name El nombre del dato deseado
 * @return El valor solicitado, vacio si no se encuentra
 */

public String getProtocolData (
	String name
	)
{
	String ret;
	
	// An empty string is returned both for a missing map and for a missing key, so callers cannot
	// tell an absent entry from one stored as an empty string.
	if (protocolData == null)
	{
		return ("");
	}
	ret = (String) protocolData.get (name);
	if (ret != null)
	{
		return (ret);
	}
	else
	{
		return ("");
	}
}

/**
 * Recupera un objeto HttpSession existente
 *
 * @param create crea una nueva sesion si no esta disponible una
 */

public HttpSession getSession (
	boolean create
	)
{
	// Returns null once invalidate has run, since request is then null. The request and session
	// helpers below use request directly and must be called before invalidate.
	return (request != null ? request.getSession (create) : null);
}

/**
 * Modifica un atributo del contexto de la aplicacion
 *
 * @param key Clave de acceso al valor deseado
 * @param value objeto a asignar
 */

public void setApplicationAttribute (
	String key,
	Object value
	)
{
	application.setAttribute (key, value);
}

/**
 * Retorna el valor contenido en el atributo del contexto de la aplicacion actual
 *
 * @param key Clave de acceso al valor deseado
 */

public Object getApplicationAttribute (
	String key
	)
{
	return (application.getAttribute (key));
}

/**
 * Modifica un atributo en la sesion actual.
 *
 * @param key Clave de acceso al valor deseado
 * @param value objeto a asignar
 */

public void setSessionAttribute (
	String key,
	Object value
	)
{
	// Creates the session if there is none. The read and remove helpers below use
	// getSession(false) and never create one.
	request.getSession (true).setAttribute (key, value);
}

/**
 * Retorna el valor contenido en el atributo de sesion indicado
 *
 * @param key Clave de acceso al valor deseado
 */

public Object getSessionAttribute (
	String key
	)
{
	HttpSession sess = request.getSession (false);
	if (sess == null)
	{
		return (null);
	}
	else
	{
		return (sess.getAttribute (key));
	}
}

/**
 * Elimina un atributo de sesion
 *
 * @param key Nombre del atributo a eliminar
 */

public void removeSessionAttribute (
	String key
	)
{
	HttpSession sess = request.getSession (false);
	if (sess != null)
	{
		sess.removeAttribute (key);
	}
}

/**
 * Modifica un atributo de request.
 *
 * @param key Clave de acceso al valor deseado
 * @param value objeto a asignar
 */

public void setRequestAttribute (
	String key,
	Object value
	)
{
	request.setAttribute (key,value);
}

/**
 * Retorna el valor contenido en el atributo de request indicado
 *
 * @param key Clave de acceso al valor deseado
 */

public Object getRequestAttribute (
	String key
	)
{
	return (request.getAttribute (key));
}

/**
 * Retorna el valor contenido en el dato de formulario indicado
 *
 * @param key Clave de acceso al valor deseado
 */

public String getRequestParameter (
	String key
	)
{
	return (request.getParameter (key));
}
}
