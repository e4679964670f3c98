package p01.exe.ejie.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Clase que carga la configuraci&oacute;n de log de sistema de cada aplicaci&oacute;n y proporciona m&eacute;todos est&aacute;ticos para volcar la informaci&oacute;n de log.<br><br>
 * La configuraci&oacute;n de log de cada aplicaci&oacute;n se lee del fichero <code><I>appCode</I>/<I>appCode</I>.properties.xml</code> del directorio de configuraci&oacute;n,
 * con un nivel global y, opcionalmente, niveles por componente.
 */
public final class SysLog
{
  /**
	 * Obtiene la instancia &uacute;nica de la clase.
	 *
	 * @return la instancia &uacute;nica de la clase.
	 */
  public static synchronized SysLog getSysLog()
  {
    // Crea la unica instancia
    if (_instance == null)
       _instance = new SysLog();
    
    return _instance;
  }
  
  /**
	 * Descarta las definiciones de log cargadas de las aplicaciones.
	 */
  public static synchronized void reset()
  {
    // Each application's XML is read again on its next call; the shared out stream is not reset
    // here.
    _appsLogLevels = Collections.synchronizedMap(new HashMap());    
  }  
  
  /**
	 * Loggea una l&iacute;nea de texto si el nivel es aprobado.
	 * 
	 * @param level el nivel del mensaje.
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param component el componente que loggea.
	 * @param aPattern el texto a loggear.
	 */
  public static void logLine(int level, String appCode, String component, String aPattern)
  {
    // NEW_LINE is the platform line separator, so line endings follow the host OS.
    log(level, appCode, component, new StringBuffer().append(aPattern).append(NEW_LINE).toString());
  }  
  
  /**
	 * Loggea una l&iacute;nea de texto con nivel <code>LOG</code> si el nivel es aprobado.
	 * 
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param component el componente que loggea.
	 * @param aPattern el texto a loggear.
	 */
  public static void logLine(String appCode, String component, String aPattern)
  {
    log(SysLog.LOG, appCode, component, new StringBuffer().append(aPattern).append(NEW_LINE).toString());
  }  
  
  /**
	 * Loggea una l&iacute;nea de texto si el nivel es aprobado.
	 * 
	 * @param level el nivel del mensaje.
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param aPattern el texto a loggear.
	 */
  public static void logLine(int level, String appCode, String aPattern)
  {
    log(level, appCode, null, new StringBuffer().append(aPattern).append(NEW_LINE).toString());
  }  
  
  /**
	 * Loggea una l&iacute;nea de texto con nivel <code>LOG</code> si el nivel es aprobado.
	 * 
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param aPattern el texto a loggear.
	 */
  public static void logLine(String appCode, String aPattern)
  {
    log(SysLog.LOG, appCode, null, new StringBuffer().append(aPattern).append(NEW_LINE).toString());
  }  
  
  /**
	 * Loggea un texto si el nivel es aprobado.
	 * 
	 * @param level el nivel del mensaje.
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param aPattern el texto a loggear.
	 */
  public static void log(int level, String appCode, String aPattern)
  {
    log(level, appCode, null, aPattern);
  }  
  
  /**
	 * Loggea un texto con nivel <code>LOG</code> si el nivel es aprobado.
	 * 
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param aPattern el texto a loggear.
	 */
  public static void log(String appCode, String aPattern)
  {
    log(SysLog.LOG, appCode, null, aPattern);
  }  
  
  /**
	 * Escribe el texto en el stream de salida si el nivel es aprobado.
	 * 
	 * @param level el nivel del mensaje.
	 * @param appCode el c&oacute;digo de la aplicaci&oacute;n.
	 * @param component el componente que loggea.
	 * @param aPattern el texto a loggear.
	 */
  public static void log(int level, String appCode, String component, String aPattern)
  {
    // Nunca lloguemos a appCode  nulo o vacio
    if (appCode == null || appCode.length() == 0) return;
    
    AppSysLogDef appLogDef = null;

    // No hay instancia
    if (_instance == null) _instance = getSysLog();
    
    // The map is synchronized; _loadFromXMLPropertiesFile checks it again while holding the
    // instance lock.
    appLogDef = (AppSysLogDef)_appsLogLevels.get(appCode);
    
    try
    {
      if (appLogDef == null)
      {
        // No se ha cargado la definicion de la aplicacion
        appLogDef = _instance._loadFromXMLPropertiesFile(appCode);
        // Only a non-null result is cached; a file with no sysLog element gives null and is parsed
        // again on every call.
        if (appLogDef != null)
          _appsLogLevels.put(appCode, appLogDef);
      }
    }
    catch (org.xml.sax.SAXException e)
    {
      // A missing or unreadable config file ends up here; appLogDef stays null, so the message is
      // written with no level filtering.
      System.out.println(new StringBuffer("EXCEPTION!!!!\r\np01:SysLog> ").append(e.toString()).toString());
      appLogDef = null;
    }

    try
    {
      if (appLogDef != null)
      {
        // A global level of 0 (NO_LOG) silences the whole application, whatever the component
        // levels say.
        if (appLogDef.logLevel == SysLog.NO_LOG) return;

        int realLogLevel = SysLog.LOG;

        // Pide loggeo para un component
        if (component != null)
          realLogLevel = appLogDef.getComponentLogLevel(component);
        else
          realLogLevel = appLogDef.logLevel;

        // Si el nivel global esta definido (distinto de -1), prevalece sobre el
        // del componente, salvo que este ignore el global (nivel negativo)
        if (appLogDef.logLevel != -1 && realLogLevel > 0)
          realLogLevel = appLogDef.logLevel;

        // Higher numbers are more verbose. With an effective level of 30, EXCEPTION, WARNING and
        // INFO pass and DEBUG (40) is dropped.
        if (Math.abs(realLogLevel) >= level)
        {
          // Debe escribirse el log
          out.write(aPattern.getBytes());
        }
      }
      else
        out.write(aPattern.getBytes());
    }
    catch (IOException e)
    {
      System.out.println(EjieException.composeText(new StringBuffer("p01:SysLog> Error al escribir por el logger: ").append(e.toString()).append("\r\n\r\nEl mensaje que se queria loggear es:\r\n").append(aPattern).append("\r\n\r\n").toString()));
    }
  }

  /**
   * The level of a blank component is read as the global level.
   */
  public static int getLogLevel(String appCode)
  {
    return SysLog.getLogLevel(appCode, null);
  }

  /**
   * Returns the absolute stored level, so the ignoreGlobal sign is hidden and the global
   * precedence used by log is not applied.
   */
  public static int getLogLevel(String appCode, String component)
  {
    AppSysLogDef appLogDef = null;

    // No hay instancia
    if (_instance == null) _instance = getSysLog();

    appLogDef = (AppSysLogDef)_appsLogLevels.get(appCode);
    
    try
    {
      if (appLogDef == null)
      {
        // No se ha cargado la definicion de la aplicacion
        appLogDef = _instance._loadFromXMLPropertiesFile(appCode);
        if (appLogDef != null)
          _appsLogLevels.put(appCode, appLogDef);
      }
    }
    catch (org.xml.sax.SAXException e)
    {
      // Load failures are silent here, and LOG is returned as if nothing were configured.
      appLogDef = null;
    }

    if (appLogDef != null)
    {
      if (component != null && component.trim().length() != 0)
        return Math.abs(appLogDef.getComponentLogLevel(component));
      else
        return Math.abs(appLogDef.logLevel);
    }
    else
      return SysLog.LOG;
  }

  /** Carga, si no estaba ya cargada, la definicion de log de la aplicacion desde su fichero XML de propiedades. */
  private synchronized AppSysLogDef _loadFromXMLPropertiesFile(String appCode) throws org.xml.sax.SAXException
  {
    try
    {
      // Parse del fichero XML
      AppSysLogDef localAppLogDef = (AppSysLogDef)_appsLogLevels.get(appCode);
      // This second lookup under the lock keeps two threads from parsing the same file one after
      // the other.
      if (localAppLogDef != null) return localAppLogDef;

      System.out.println(new StringBuffer("p01:SysLog> Cargando las propiedades XML de la aplicacion '").append(appCode).append("'").toString());

      String fileSep = System.getProperty("file.separator");
      // Example: root "/config" and appCode "p01" give "/config/p01/p01.properties.xml".
      String localXMLPropertiesFileName = new StringBuffer(_configFilesRoot).append(fileSep).append(appCode).append(fileSep).append(appCode).append(".properties.xml").toString();

      SAXParserFactory localFactory = SAXParserFactory.newInstance();
      // Sin resolucion de entidades externas
      localFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      localFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser localparser = localFactory.newSAXParser();

      SysLogLoader handler = new SysLogLoader(this);

      localparser.parse(new FileInputStream(localXMLPropertiesFileName), handler);

      // This is null when the file holds no sysLog element.
      return handler.loadedAppLogDef;
    }
    catch (ParserConfigurationException e)
    {
      // Parser and IO errors are wrapped in SAXException so callers catch a single type.
      throw new org.xml.sax.SAXException(EjieException.composeText(new StringBuffer("p01:SysLog> Error en la configuración del parser: ").append(e.getMessage()).toString()));
    }
    catch (IOException e)
    {
      throw new org.xml.sax.SAXException(EjieException.composeText(new StringBuffer("p01:SysLog> Error de IO ").append(e.getMessage()).toString()));
    }
  }

  /** Definicion de los niveles de log de una aplicacion y sus componentes. */
  private static class AppSysLogDef
  {
    public AppSysLogDef()
    {
    }

    public AppSysLogDef(String aAppCode)
    {
      appCode = aAppCode;
    }

    public AppSysLogDef(String aAppCode, int aLogLevel)
    {
      appCode = aAppCode;
      logLevel = aLogLevel;
    }

    /**
     * A negative result means the component was marked ignoreGlobal; callers compare it with
     * Math.abs.
     */
    public int getComponentLogLevel(String aComponent)
    {
      if (componentsLogLevels != null && aComponent != null)
      {
        Integer comLogLevel = (Integer)componentsLogLevels.get(aComponent);
        if (comLogLevel != null)
          return comLogLevel.intValue();
        else
          return SysLog.LOG;
      }
      else
        return SysLog.LOG;
    }

    public void putComponentLogLevel(String aComponent, int aLogLevel)
    {
      if (aComponent != null && aComponent.length() > 0)
      {
        if (componentsLogLevels == null)
          componentsLogLevels = new HashMap();

        componentsLogLevels.put(aComponent, new Integer(aLogLevel));
      }
    }

    public String toXML()
    {
      StringBuffer result = new StringBuffer("");

      result.append(new StringBuffer("<" + SysLogLoader.SYSLOG).append(" ").append(SysLogLoader.LEVEL).append("='").append(logLevel).append("'>\r\n").toString());

      if (componentsLogLevels != null)
      {
        for (Iterator iter = componentsLogLevels.entrySet().iterator(); iter.hasNext(); )
        {
          Map.Entry keys = (Map.Entry)iter.next();
          String key = (String)keys.getKey();
          int level = ((Integer)keys.getValue()).intValue();
          // Negative levels are written as their absolute value plus ignoreGlobal='true', the
          // inverse of the loader; a level of 0 also takes that branch.
          if (level > 0)
          {
            result.append(new StringBuffer("\t<" + SysLogLoader.COMPONENT + " ").append(SysLogLoader.NAME).append("='").append(key).append("' ").append(SysLogLoader.LEVEL).append("='").append(level).append("'/>\r\n").toString());
          }
          else
          {
            result.append(new StringBuffer("\t<" + SysLogLoader.COMPONENT + " ").append(SysLogLoader.NAME).append("='").append(key).append("' ").append(SysLogLoader.LEVEL).append("='").append(Math.abs(level)).append("' ").append(SysLogLoader.IGNORE_GLOBAL).append("='true'/>\r\n").toString());
          }
        }
      }

      result.append("</" + SysLogLoader.SYSLOG + ">\r\n");

      return result.toString();
    }

    public String toString()
    {
      return this.toXML();
    }

    public String appCode;
    /**
     * Stays 0 (NO_LOG) when the sysLog element has no level attribute; it is -1 (undefined) only
     * when the level is empty or malformed.
     */
    public int logLevel;
    public Map componentsLogLevels;
  };

  /** Objeto privado que centraliza la carga del XML de propiedades de log. */
  private static class SysLogLoader extends DefaultHandler
  {
    public SysLogLoader(SysLog anOwner)
    {
      owner = anOwner;
      loadedAppLogDef = null;
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws org.xml.sax.SAXException
    {
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
     */
    public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes) throws org.xml.sax.SAXException
    {
      // localName is empty when the parser is not namespace-aware, as it is by default, so the raw
      // name is used instead.
      String name = localName;

      if ("".equals(name))
      {
        name = rawName;
      }

      // Element names are matched without regard to case.
      if (name.equalsIgnoreCase(SYSLOG))
      {
        // Repeated sysLog elements share one definition, and later attributes overwrite earlier
        // ones.
        if (loadedAppLogDef == null)
          loadedAppLogDef = new AppSysLogDef();

        if (attributes != null)
        {
          if (attributes.getValue(LEVEL) != null)
          {
            String logLevel = attributes.getValue(LEVEL);
            if (logLevel == null || logLevel.trim().length() == 0)
              loadedAppLogDef.logLevel = -1;
            else
            {
              try
              {
                loadedAppLogDef.logLevel = Integer.parseInt(logLevel);
              }
              catch (Exception e)
              {
                // Nivel mal formado: se marca como no definido
                loadedAppLogDef.logLevel = -1;
              }
            }
          }

          // out is static and shared by all applications, so the last logger attribute loaded sets
          // the stream for every app; a sysLog element without one keeps the current stream.
          if (attributes.getValue(LOGGER) != null)
          {
            String logClassName = attributes.getValue(LOGGER);
            if (logClassName == null || logClassName.trim().length() == 0)
              out = System.out;
            else
            {
              try
              {
                // Intentamos cargar la clase especificada.
                Class outStreamClass = Class.forName(logClassName);
                if (outStreamClass != null)
                  out = (OutputStream)outStreamClass.newInstance();
              }
              catch (ClassNotFoundException e)
              {
                System.err.println(new StringBuffer("p01:SysLog> No se encuentra la clase logger '").append(logClassName).append("'. Se utilizara System.out").toString());
                out = System.out;
              }
              catch (InstantiationException e)
              {
                System.err.println(new StringBuffer("p01:SysLog> No se puede instanciar la clase logger '").append(logClassName).append("'. Se utilizara System.out").toString());
                out = System.out;
              }
              catch (IllegalAccessException e)
              {
                System.err.println(new StringBuffer("p01:SysLog> No se puede instanciar la clase logger '").append(logClassName).append("'. Se utilizara System.out").toString());
                out = System.out;
              }
              catch (ClassCastException e)
              {
                System.err.println(new StringBuffer("p01:SysLog> La clase logger '").append(logClassName).append("' no desciende de OutputStream. Se utilizara System.out").toString());
                out = System.out;
              }
            }
          }
          else if (out == null)
            out = System.out;
        }
      }
      else if (name.equalsIgnoreCase(COMPONENT))
      {
        // This expects a sysLog element earlier in the file, since loadedAppLogDef is created only
        // there.
        if (loadedAppLogDef.componentsLogLevels == null)
          loadedAppLogDef.componentsLogLevels = new HashMap();

        if (attributes != null)
        if (attributes.getValue(NAME) != null)
        {
          String nameId = attributes.getValue(NAME);

          // A component with no level attribute keeps 0; an empty or malformed level becomes LOG.
          Integer logLevel = new Integer(0);

          if (attributes.getValue(LEVEL) != null)
          {
            String logLevelStr = attributes.getValue(LEVEL);
            if (logLevelStr == null || logLevelStr.trim().length() == 0)
              logLevel = new Integer(SysLog.LOG);
            else
            {
              try
              {
                logLevel = new Integer(logLevelStr);
              }
              catch (Exception e)
              {
                logLevel = new Integer(SysLog.LOG);
              }
            }
          }

          // Un nivel negativo indica que el componente ignora el nivel global
          if (attributes.getValue(IGNORE_GLOBAL) != null)
          {
            // The level is negated through its text, for example "20" becomes "-20".
            if (attributes.getValue(IGNORE_GLOBAL).equalsIgnoreCase("true"))
              logLevel = new Integer(new StringBuffer("-").append(logLevel.toString()).toString());
          }

          // A later component with the same name replaces the earlier one.
          loadedAppLogDef.componentsLogLevels.put(nameId, logLevel);
        }
      }
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
    {
    }

    /**
     * @see org.xml.sax.ContentHandler#endElement(String, String, String)
     */
    public void endElement(String namespaceURI, String localName, String rawName) throws org.xml.sax.SAXException
    {
    }

    /**
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws org.xml.sax.SAXException
    {
    }

    //Constantes del XML de configuracion
    private static final String SYSLOG = "sysLog";
    private static final String LEVEL = "level";
    private static final String LOGGER = "logger";
    private static final String COMPONENT = "component";
    private static final String IGNORE_GLOBAL = "ignoreGlobal";
    private static final String NAME = "name";

    // La definicion de log cargada
    public AppSysLogDef loadedAppLogDef;

    private final SysLog owner;
  };

  /** La instancia unica del sysLog. */
  private static SysLog _instance = null;

  /** Diccionario donde se cargan los niveles de log por app. */
  private static Map _appsLogLevels;

  /** Localizacion donde se buscaran los ficheros XML de configuraci&oacute;n. */
  private static String _configFilesRoot;

  /** El stream de salida. */
  public static OutputStream out = System.out;
  
  /** El salto de linea del sistema operativo. */
  private static final String NEW_LINE = System.getProperty("line.separator");

  /** Sin log. */
  public static final int NO_LOG = 0;

  /** Recorded exceptions. Always recorded. */
  public static final int EXCEPTION = 10;

  /** Application level warnings and surprisingly exceptional situations. */
  public static final int WARNING = 20;

  /** Application level information. */
  public static final int INFO = 30;

  /** Log level only for debugging purposes. */
  public static final int DEBUG = 40;

  /** Log de aplicaciones. Sin restricci&oacute;n en las trazas. */
  public static final int LOG = 999;

  /** Constructor hidden por el patron 'singleton'. */
  private SysLog()
  {
    // The config root depends only on whether os.name starts with "Windows".
    if (System.getProperty("os.name").startsWith("Windows"))
      _configFilesRoot = "d:\\ejie\\config";
    else
      _configFilesRoot = "/config";

    _appsLogLevels = Collections.synchronizedMap(new HashMap());
  }

  /**
	 * Programa principal para probar el uso del logger.
	 *
	 * @param args los argumentos, en este caso, SIN que se utilicen.
	 */
  public static void main(String args[])
  {
    try
    {

      // The first p01 and p03 calls each load their file; the repeated p01 calls below use the
      // cached definition.
      SysLog.logLine("p01", "Log por aplicacion");
      SysLog.logLine("p01", "noExiste", "Log por componente inexistente");
      SysLog.logLine("p01", "p01componente1.sub1", "Log por componente existente SIN log");
      SysLog.logLine("p01", "p01componente1.sub2", "Log por componente existente con log");
      SysLog.logLine("p01", "p01componente2.sub1", "Log por componente existente SIM log");
      
      SysLog.logLine("p03", "Log por aplicacion");
      SysLog.logLine("p03", "noExiste", "Log por componente inexistente");
      SysLog.logLine("p03", "p03componente1.sub1", "Log por componente existente SIN log");
      SysLog.logLine("p03", "p03componente1.sub2", "Log por componente existente con log");
      SysLog.logLine("p03", "p03componente2.sub1", "Log por componente existente SIM log");
      
      SysLog.logLine("p01", "Log por aplicacion");
      SysLog.logLine("p01", "noExiste", "Log por componente inexistente");
      SysLog.logLine("p01", "p01componente1.sub1", "Log por componente existente SIN log");
      SysLog.logLine("p01", "p01componente1.sub2", "Log por componente existente con log");
      SysLog.logLine("p01", "p01componente2.sub1", "Log por componente existente SIM log");
    }
    catch (Throwable e)
    {
      System.out.println(e.toString());
      e.printStackTrace();
    }

    System.exit(0);
  }
}
