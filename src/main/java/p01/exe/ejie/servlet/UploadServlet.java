package p01.exe.ejie.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * Implementacion del Servlet para recibir informacion de un formulario html que de forma parametrizada
 * instancia un digester por factoria para tratar la informacion recibida.
 * 
 *  La configuracion de esta servlet viene de esta forma:
 *  
 *  uploadServlet/maxFileSize              : Int ==> Tamaño maximo del fichero a subir
 *  uploadServlet/digesters/digester[...] ==> el label 'digester' puede aparecer una o N veces, 
 *   una por cada digester a instanciar.
 *   
 *   * <*> @id   = Identificador para diferenciar un digester de otro, se utilizara para la query de params
 *   * <*>  class = Clase de implementacion del digester
 *   * <*>  config= Propiedades de configuracion del digester.
 *   * 
 *  Se espera dentro de uploadServlet/digesters que exista al menos un digester definido.
 *    
 *  This servlet only works when enctype "multipart/form-data" is used.
 *  
 *  Se espera recibir parametros tambien por url: appCode=...&digesterID=...
 *  El appCode puede venir como parametro de inicializacion del servlet; si no es asi hay que pasarlo
 *  por el mismo url del servlet. Si llega en la request, sustituye al valor anterior.
 *  El digesterID identifica el digester a utilizar.
 */
public class UploadServlet extends HttpServlet {
  /** Constantes de configuracion de la servlet. */
  private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

  /** Constantes de indicadores de parametros de configuracion. */
  private static final String DIGESTERID = "digesterID";
  /** Constantes de indicadores de parametros de configuracion. */
  private static final String APPCODE = "appCode";


  /** Configuracion de la servlet. */
  private ServletConfig _config = null;

  /**
   * Initializes the servlet.
   * @param config configuracion
   * @throws ServletException excepcion
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    _config = config; 
  }

  /**
   * Procesa la request recibida.
   * 
   * @param request request
   * @param response response
   * @throws ServletException excepcion en el procesado.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)  throws ServletException {
    SysLog.logLine(SysLog.INFO,  "p01", "Servlet", "\n\n\n\n>>>>>>>>>>UploadServlet.................");
    String appCode = _config.getInitParameter(APPCODE);
    String digesterID = null;
    PartDigester digester = null;
    try {
      
      // appCode y digesterID de la url se leen antes que el resto, lleguen en el orden que lleguen.
      Enumeration params = request.getParameterNames();
      while (params.hasMoreElements()) {
        String name = (String)params.nextElement();
        if (name.equalsIgnoreCase(APPCODE)) appCode = request.getParameter(name);
        else if (name.equalsIgnoreCase(DIGESTERID)) digesterID = request.getParameter(name);
      }

      // Se recogen primero todos los parametros que puedan ser pasados en la url.
      params = request.getParameterNames();
      while (params.hasMoreElements()) {
        String name = (String)params.nextElement();
        ParamPart _part = new ParamPart(name, request.getParameter(name));
        
        // Se recogen los parametros appCode y digesterID antes de procesar los parametros.
        if (_part.getName().equalsIgnoreCase(APPCODE)) {
          appCode = _part.getStringValue();
        } else if (_part.getName().equalsIgnoreCase(DIGESTERID)){
          digesterID = _part.getStringValue();

        // Se procesan el resto de parametros.
        } else {
          SysLog.logLine(SysLog.INFO,  "p01", "Servlet", (">>> Recibido Parametro en la url '" + _part.getName() + "': '" + _part.getStringValue() + "'"));
          if (digester == null) {
            digester = _getPartDigesterInstance(appCode, digesterID);
          }
          digester.digestParamPart(_part);
        }
      }

      int maxSize = 1*1024*1024; // default size 1Mb
      if (appCode != null && XMLProperties.getString(appCode, "uploadServlet/maxFileSize") != null) {
        maxSize = XMLProperties.getInt(appCode, "uploadServlet/maxFileSize");
      }
      MultipartParser multipartParser = new MultipartParser(request, maxSize);
      Part part = null;
      while ((part = multipartParser.readNextPart()) != null) {
        if (part.isParam()) {
          ParamPart _part = (ParamPart)part;

          // Se recogen los parametros appCode y digesterID antes de procesar los parametros
          if (_part.getName().equalsIgnoreCase(APPCODE)) {
            appCode = _part.getStringValue();
          } else if (_part.getName().equalsIgnoreCase(DIGESTERID)){
            digesterID = _part.getStringValue();

        // Se procesan el resto de parametros
          } else {
            SysLog.logLine(SysLog.INFO,  "p01", "Servlet", (">>> Recibido Parametro en la url '" + _part.getName() + "': '" + _part.getStringValue() + "'"));
            if (digester==null) {
              digester = _getPartDigesterInstance(appCode, digesterID);
            }
            digester.digestParamPart(_part);
          }
        } else if (part.isFile() || part.getName().equalsIgnoreCase("file")) {
          // Part de tipo fichero; nombre y tipo quedan vacios si no vienen informados.
          FilePart _part = (FilePart)part;
          _part.getInputStream();
          String filename = _part.getFileName() == null ? "" : _part.getFileName();
          String contenttype = _part.getContentType() == null ? "" : _part.getContentType();
        
          SysLog.logLine(SysLog.INFO,  "p01", "Servlet", (">>> Recibido Fichero tipo '" + contenttype + "': '" + filename + "'"));
          if (digester==null) {
            digester = _getPartDigesterInstance(appCode, digesterID);
          }
          digester.digestFilePart(_part);
        } else {
          SysLog.logLine(SysLog.INFO,  "p01", "Servlet", ">>> Part NO reconocida. No es un parametro ni un fichero!!!!");
        }
      }
      SysLog.logLine(SysLog.INFO,  "p01", "Servlet", "<<<<<<<<<<UploadServlet.................\n\n\n\n");

      // Si el digester indica una pagina destino se reenvia la request; si no, se devuelve una pagina simple.
      if (digester!=null && digester.getTargetPage()!=null) {
        javax.servlet.RequestDispatcher rd =  request.getRequestDispatcher(digester.getTargetPage());
        rd.forward(request, response);
      } else {
        // Return a simple final page
        ServletOutputStream outStream = response.getOutputStream();

        outStream.println("<html><body><h1>TransferenciaCorrecta</h1></body></html>");
        outStream.flush();
        outStream.close();
      }
    } catch (IOException ioe) {
      throw new ServletException("IO Exception in UploadServlet: " + ioe.toString(), ioe);
    } catch (PartDigesterException e) {
      throw new ServletException("PartDigesterException in UploadServlet: " + e.toString(), e);
    }
  }

  /**
   *  Crea la instancia del digester a utilizar
   * @param appCode Codigo de App
   * @param digesterID ID del digester
   * @return Instancia del PartDigester
   * @throws ServletException Excepcion en la creacion
   */
  private PartDigester _getPartDigesterInstance(String appCode, String digesterID) throws ServletException  {
    if (appCode==null) {
      throw new ServletException("UploadServlet configuration error: Either the " + APPCODE + " servlet init parameter has not being especified or the " + APPCODE 
          + " request parameter has not been received");
    }
    if (digesterID==null) {
      throw new ServletException("UploadServlet configuration error: The " + DIGESTERID + " parameter has not been received");
    }
    if (digesterID.indexOf('\'') != -1) {
      throw new ServletException("UploadServlet configuration error: The " + DIGESTERID + " parameter is not a valid digester identifier");
    }
    try{

      String digesterClass = null;
      PartDigester digester = null;

      digesterClass = XMLProperties.getString(appCode, "uploadServlet/digesters/digester[@id='" +digesterID + "']/class");
      Properties props = XMLProperties.getProperties(appCode, "uploadServlet/digesters/digester[@id='" + digesterID + "']/config");
      if (props == null) {
        props = new Properties();
      }
      props.setProperty(APPCODE, appCode);
      if (digesterClass != null) {
        SysLog.logLine(SysLog.DEBUG,  "p01", "Servlet", (">>> Instanciando clase digester de los parts: '" + digesterClass + "'"));
        digester = (PartDigester)Class.forName(digesterClass).newInstance();
      } else {
        throw new ServletException("UploadServlet configuration error: uploadServlet/digesters/digester[@id='" + digesterID + "']/class not found in " + appCode + ".properties file");
      }
      digester.setConfig(props);
      return digester;

    } catch (ClassNotFoundException cnfe) {
      throw new ServletException("ClassNotFoundException in UploadServlet: " + cnfe.toString(), cnfe);
    } catch (IllegalAccessException iae) {
      throw new ServletException("IllegalAccessException in UploadServlet: " + iae.toString(), iae);
    } catch (InstantiationException ie) {
      throw new ServletException("InstantiationException in UploadServlet: " + ie.toString(), ie);
    }    
  }

}
