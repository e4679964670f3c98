package p01.exe.ejie.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * Servlet que se usa para descargar ficheros u otro tipo de contenido binario.
 * <br><br>
 *
 */
public class DownloadServlet extends HttpServlet {

	/** Constante con el nombre que identifica al appCode de la aplicación asociada a la configuracion de este servlet */
	private static final String APPCODE = "appCode";
	/** Constante con el nombre que identifica al readerID del lector del contenido */
	private static final String READERID = "readerID";
	/** Constante con el nombre que identifica al oid del contenido que debe leer */
	private static final String OID = "oid";
	
	private ServletConfig _config = null;
	
	/**
	 * Método de inicializacion del servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		_config = config;
	}

	/**
	 * Se realiza la descarga del contenido
	 */
	public void service(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException {
	
		SysLog.logLine(SysLog.INFO, "p01", "Servlet",
									 "\n\n\n\n"+ ">>>>>>>>>>DownloadServlet.................");
		// Los parámetros se obtienen directamente del request;
		// el appCode del request tiene prioridad sobre el del web.xml
		String appCode = _config.getInitParameter(APPCODE);
		String readerID = null;

		DownloadContentReader reader = null;
		InputStream in = null;
		try {
			if (req.getParameter(APPCODE)!=null) {
				appCode =  req.getParameter(APPCODE);
			}
			readerID =  req.getParameter(READERID);
			String oid =  req.getParameter(OID);
			if (appCode==null) {
				throw new ServletException (getClass().getName()+
					": Configuration error: Either the appCode request parameter is left or it's not configured in the web.xml file");
			}
			if (readerID==null) {
				throw new ServletException (getClass().getName()+
					": Configuration error: The readerID parameter is missing");
			}
			if (oid==null) {
				throw new ServletException (getClass().getName()+
					": Configuration error: The oid parameter is missing");
			}
			if (reader==null) {
				reader = _getContentReaderInstance(appCode,readerID);
			}
			reader.setContentOID(oid);
		SysLog.logLine(SysLog.INFO, "p01", "Servlet", ">>>>Descargando fichero: "+oid+"\n\n\n");
			resp.setHeader("Content-Disposition","attachment;name=\""+oid+"\";filename=\""+oid+"\"");
			OutputStream out = resp.getOutputStream();
			in = reader.getBinaryStream();
			final int   MAX_BUFFER = 24 * 1024;
			byte buffer[] = new byte[MAX_BUFFER];
			int bytesRead = -1;
			while ((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException e2) {
			throw new ServletException (getClass().getName()+
				": Error while reading from the content or while writing to the output\n"+e2.getMessage());
		} finally {
			// El contenido se cierra tanto si la copia termina como si falla
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		
	}

	/**
	* Devuelve una implementación del DownloadContentReader correspondiente
	* al archivo al cual hay que acceder.
	*
	*/
	private DownloadContentReader _getContentReaderInstance(String appCode, String readerID) 
	throws ServletException {

		try {
			DownloadContentReader reader = null;
			String readerClass = XMLProperties.getString(appCode, "downloadServlet/readers/reader[@id='"+readerID+"']/class");
			Properties readerProps = XMLProperties.getProperties(appCode, "downloadServlet/readers/reader[@id='"+readerID+"']/config");
			if (readerProps == null) {
				readerProps = new Properties();				
			}
			readerProps.setProperty(APPCODE,appCode);
			if (readerClass != null) {
				SysLog.logLine(SysLog.DEBUG, "p01", "Servlet", ">>> Instanciando clase reader del contenido: '"+readerClass+"'");
				reader = (DownloadContentReader)Class.forName(readerClass).newInstance();
				reader.setConfig(readerProps);
			} else {
				throw new ServletException ("DownloadServlet configuration error: downloadServlet/readers/reader[@id='"+readerID+"']/class not found in "+appCode+".properties file");					
			}
			return reader;
		} catch (ClassNotFoundException e) {
			throw new ServletException ("ClassNotFoundException in DownloadServlet: "+e.toString(), e);
		} catch (IllegalAccessException e) {
			throw new ServletException ("IllegalAccessException in DownloadServlet: "+e.toString(), e);
		} catch (InstantiationException e) {
			throw new ServletException ("InstantiationException in DownloadServlet: "+e.toString(), e);
		}
	}
	
}
