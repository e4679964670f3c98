package p01.exe.ejie.rpcdispatcher;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import p01.exe.ejie.util.SysLog;

/**
 * La clase RPCTokenManager administra la generacion y verificacion de tokens
 * de control de ejecucion, que se guardan en la sesion y se comparan con el
 * recibido en la peticion.
 */
public class RPCTokenManager
{
	/** Generador aleatorio para los tokens */
	private static final SecureRandom RANDOM = new SecureRandom ();

	/**
	 * Compone y registra un nuevo token
	 * 
	 * @return el token
	 */
	public static String generateToken (
		HttpServletRequest request
	)
	{
		String newToken = _composeToken ();
		
		if (newToken == null)
		{
			return (null);
		}
		
		// Creates the session if needed and overwrites any earlier token, so a previously issued
		// token no longer validates.
		HttpSession sess = request.getSession (true);
		
		if (sess != null)
		{
			sess.setAttribute ("p01.exe.ejie.rpcdispatcher.TOKEN",newToken);
		}
		return (newToken);
	}
	
	/**
	 * Recupera el código de control de ejecución (token)
	 * 
	 * @return el token, si no existe lo crea
	 */
	public static String getToken (
		HttpServletRequest request
	)
	{
		RPCContext context = (RPCContext) request.getAttribute ("p01.exe.ejie.rpcdispatcher.CONTEXT");
		
		// A token already held by the request's context is reused. Otherwise a new one is
		// generated and replaces the session token.
		if (context == null)
		{
			return (generateToken (request));
		}
		else if (context.token == null)
		{
			return (generateToken (request));
		}
		else
		{
			return (context.token);
		}
	}
	
	
	/**
	 * Revisa si el parámetro de token recibido implícitamente es válido
	 * 
	 * @return El resultado de la verificación
	 */
	public static boolean isTokenValid (
		HttpServletRequest request
	)
	{
		String sessionToken = null, requestToken = null;
		
		// getSession(false) is used, so checking a token never creates a session. No session means
		// the token is invalid.
		HttpSession session = request.getSession (false);
		
		if (session == null)
		{
			return (false);
		}
		sessionToken = (String) session.getAttribute ("p01.exe.ejie.rpcdispatcher.TOKEN");
		requestToken = request.getParameter ("RPCToken");

		// Only whether each token is present is logged, not its value.
		SysLog.logLine (SysLog.DEBUG,"p01","rpcDispatcher","\r\nToken almacenado en la sesion: "+(sessionToken != null ? "presente" : "null"));
		SysLog.logLine (SysLog.DEBUG,"p01","rpcDispatcher","Token recibido del cliente:     "+(requestToken != null ? "presente" : "null")+"\r\n");
		
		if (sessionToken == null || requestToken == null)
		{
			return (false);
		}
		else
		{
			return (sessionToken.equals (requestToken));
		}
	}
	
	/**
	 * Compone un nuevo Token
	 * 
	 * @return El token generado
	 */

	private static String _composeToken (
	)
	{
		// The token is the prefix token followed by the decimal text of a random double in [0, 1).
		return ("token"+Double.toString (RANDOM.nextDouble ()));
	}
}
