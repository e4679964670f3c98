package p01.exe.ejie.xmlproperties;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Clase que obtiene de un fichero XML informacion de propiedades de una
 * entidad.
 */

public final class XMLProperties {

  /**
   * Gestor de ficheros de propiedades XML.
   */
  private static XMLPropertiesManager _xManager = new XMLPropertiesManager();

  /**
   * Inicializa el gestor de properties.
   */
  static {
    // --Obtiene charcter de separacion de paths en el sistema operativo del server
    String fs = System.getProperty("file.separator");

    // --Obtiene la ruta de trabajo del servidor en función del sistema operativo
    String path;
    // Any OS whose name does not start with "Windows" uses /config. This manager is separate from
    // the one in XMLLiterals and reads "properties" tags from files named like
    // /config/[entityCode]/[entityCode].properties.xml.
    if (System.getProperty("os.name").startsWith("Windows"))
      path = "d:\\ejie\\config";
    else
      path = "/config";

    // --Configura el gestor para obtener las propiedades
    _xManager.setPropertiesTagName("properties");

    // --Patron para obtener los ficheros
    _xManager.setPropertiesFilesPathPattern(path + fs + "[entityCode]" + fs
        + "[entityCode]" + ".properties.xml");
  }

  /**
   * Constructor vacío.
   */
  private XMLProperties() {}

  /**
   * Obtiene una propiedad de la entidad.
   * 
   * @param entityCode
   *          Código de la entidad que tiene el Properties definido en el XML.
   * @param propertyPath
   *          Expresión XPath a buscar en el documento properties.
   * @return Valor de la propiedad dada por la ruta.
   * 
   */
  public static String getProperty(String entityCode, String propertyPath) {
    // No default is applied here. Unlike XMLLiterals.get, an absent property is passed on exactly
    // as the manager returns it.
    return _xManager.getProperty(entityCode, propertyPath);
  }

  /**
   * Recupera una propiedad de la aplicación buscándola en el XML de properties
   * de la aplicación. A diferencia de las funciones que trabajan con literales
   * en este caso no existe lenguaje.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param xPath
   *          Cadena XPath de la propiedad que se quiere recuperar.
   * @return Cadena con el valor de la propiedad XML.
   */
  public static String get(String entityCode, String xPath) {
    return getProperty(entityCode, xPath);
  }

  /**
   * Devuelve una lista con los valores la propiedad definida.
   * Recurrir a esta funcion cuando se requiera obtner la lista definida en una
   * clave de un fichero properties de la entidad.
   * <P>
   * Ejemplo de lista en el XML de datos de configuración:
   * <PRE>
   *     <textarea_gercode>
   *       <item>Afganistan</item>
   *       <item>03</item>	
   *       <item>KZ</item>
   *       <item>Aljazair</item>
   *       <item>Andorra</item>
   *       <item>Ingalaterra</item>
   *       <item>Espainia</item>
   *       <item>Zhonghua Renmin Gongheguo</item>
   *     </textarea_gercode>
   * </PRE>
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param literalPropertyPath
   *          Ruta de acceso a la lista de elementos. La ruta se referencia uno
   *          o varios nodos seguido del código del elemento, todo ello
   *          separado por el caracter '/'.
   * @return Una lista con todos los valores definidos en la ruta de properties.
   * 
   */
  public static List getPropertyList(String entityCode, String literalPropertyPath) {
    // Unlike XMLLiterals.getList, no language step is appended to the path.
    return _xManager.getPropertyList(entityCode, literalPropertyPath);
  }

  /**
   * Devuelve las propiedades definidas en el XML para el nodo indicado.
   * <P>
   * Ejemplo de entrada en el fichero de properties:
   * <data> <textarea maxlength="100" numlines="5"/> </data>
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param xPath
   *          Ruta de acceso al nodo.
   * 
   * @return Objeto Properties con las propiedades del nodo.
   * 
   */
  public static Properties getProperties(String entityCode, String xPath) {
    return _xManager.getProperties(entityCode, xPath);
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad. Es un xpath que permite identificar
   *          en el XML la etiqueta
   * @return Valor de la propiedad.
   * 
   */
  public static String getString(String entityCode, String path) {
    return _xManager.getProperty(entityCode, path);
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML de
   * configuración, traducido a boolean.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad.
   * @return true si la propiedad vale "true"; false en otro caso o si no
   *         existe.
   * 
   */
  public static boolean getBoolean(String entityCode, String path) {
    // Only "true" in any case, after trimming, counts as true. For example " TRUE " gives true,
    // while "yes", "1" or an absent property give false.
    String lReturn = _xManager.getProperty(entityCode, path);

    if (lReturn == null)
      return false;
    else if (lReturn.trim().equalsIgnoreCase("true"))
      return true;
    else
      return false;
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML de
   * configuración, traducido a int.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad.
   * @return El valor de tipo int a obtener del XML de Properties
   * 
   */
  public static int getInt(String entityCode, String path) {
    // An absent property reaches parseInt as null and throws NumberFormatException. Surrounding
    // spaces are not trimmed, so " 5" also fails, as does any value beyond 2147483647.
    return Integer.parseInt(_xManager.getProperty(entityCode, path));
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML de
   * configuración, traducido a long.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad.
   * @return El valor de tipo long a obtener del XML de Properties
   * 
   */
  public static long getLong(String entityCode, String path) {
    // This behaves like getInt: null or surrounding spaces throw NumberFormatException, as does
    // any value beyond the long range.
    return Long.parseLong(_xManager.getProperty(entityCode, path));
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML de
   * configuración, traducido a double.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad.
   * @return El valor de tipo double a obtener del XML de Properties
   * 
   */
  public static double getDouble(String entityCode, String path) {
    // Double.parseDouble trims surrounding whitespace, so " 2.5" parses, but a null from an absent
    // property throws NullPointerException instead of NumberFormatException.
    return Double.parseDouble(_xManager.getProperty(entityCode, path));
  }

  /**
   * Devuelve el valor de una propiedad de la aplicación definida en el XML de
   * configuración, traducido a float.
   * 
   * @param entityCode
   *          Código de la entidad.
   * @param path
   *          Ruta de acceso a la propiedad.
   * @return El valor de tipo float a obtener del XML de Properties
   * 
   */
  public static float getFloat(String entityCode, String path) {
    // The same rules as getDouble apply. Values beyond float range, such as "1e40", become
    // Infinity instead of failing.
    return Float.parseFloat(_xManager.getProperty(entityCode, path));
  }

  /**
   * Recarga los ficheros de propiedades XML.
   */
  public static void reload() {
    // --Recarga la instancia
    _xManager.reload();
  }

  /**
   * Metodo para aportar el estado del gestor de propiedades XML. Util para
   * depuraciones.
   * 
   * @return Informacion del estado del gestor de propiedades XML.
   */
  public static String getDebugInfo() {
    return _xManager.getDebugInfo();
  }

  /**
   * Método principal de la clase que permite realizar pruebas de integración
   * directa con la api.
   * 
   * @param args
   *          Argumentos de la línea de comandos.
   */
  public static void main(String args[]) {
    try {

      System.out
          .println("=======================XMLProperties============================");

      System.out.println("--->p03.elemento: "
          + getProperty("p03", "elemento/valor"));

      System.out.println("--->p01.elemento: "
          + getProperty("p01", "elemento/valor"));

      // Obtener una lista de elementos
      System.out.println("\r\n--->p03.lista:");
      Iterator iterator = getPropertyList("p03", "lista/elemento").iterator();
      while (iterator.hasNext()) {
        System.out.print((String) iterator.next() + "\r\n");
      }

      System.out.println("\r\n--->p01.lista:");
      iterator = getPropertyList("p01", "lista/elemento").iterator();
      while (iterator.hasNext()) {
        System.out.print((String) iterator.next() + "\r\n");
      }

      // Obtener un objeto de tipo properties mediante TAG del objeto
      System.out.println("\r\n--->p03.properties:");
      Iterator<Map.Entry<Object, Object>> propertiesIterator =
          getProperties("p03", "props").entrySet().iterator();
      while (propertiesIterator.hasNext()) {
        Map.Entry<Object, Object> entry = propertiesIterator.next();
        System.out.print(((String) entry.getKey()) + ":"
            + ((String) entry.getValue()) + "\r\n");
      }

      System.out.println("\r\n--->p01.properties:");
      propertiesIterator =
          getProperties("p01", "props").entrySet().iterator();
      while (propertiesIterator.hasNext()) {
        Map.Entry<Object, Object> entry = propertiesIterator.next();
        System.out.print(((String) entry.getKey()) + ":"
            + ((String) entry.getValue()) + "\r\n");
      }

      // Obtener un objeto de tipo properties mediante TAG dentro de definicion
      // de un nodo padre
      System.out.println("\r\n--->p01.database:");
      // Properties is a Hashtable, so the result can be held here. The null check covers a node
      // that is not found.
      Hashtable node =
          getProperties("p01",
              "database/connection[@name='uidGenerator']");
      if (node != null)
        for (Map.Entry property : (Set<Map.Entry>) node.entrySet()) {
          System.out.print(((String) property.getKey()) + ":"
              + ((String) property.getValue()) + "\r\n");
        }

      System.out
          .println("\r\n\r\n\r\n----------------------------------------------------");

    } catch (Throwable t) {
      System.out.println(t.toString());
      t.printStackTrace();
    }

    // The exit status is 0 even when one of the lookups above threw.
    System.exit(0);
  }
}
