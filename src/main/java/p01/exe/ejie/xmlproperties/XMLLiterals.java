package p01.exe.ejie.xmlproperties;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que obtiene de ficheros XML informacion de literales de la aplicación
 * para generar páginas en idiomas distintos.
 */
public final class XMLLiterals {
  /**
   * Gestor de ficheros de propiedades XML.
   */
  private static XMLPropertiesManager _xManager = new XMLPropertiesManager();

  /**
   * Código de la entidad asociada a este objeto XMLLiterals.
   */
  private String _entityCode;

  /**
   * Codigo de la locale a obtener del XML.
   */
  private String _lang;

  /**
   * Inicializa el gestor de literales.
   */
  static {
    // --Obtiene charcter de separacion de paths en el sistema operativo del server
    String fs = System.getProperty("file.separator");

    // --Obtiene la ruta de trabajo del servidor en función del sistema operativo
    String path;
    // Any OS whose name does not start with "Windows" uses /aplic. The [entityCode] token appears
    // twice in the pattern, once as the directory and once as the file name, e.g.
    // /aplic/[entityCode]/html/datos/[entityCode].text.xml.
    if (System.getProperty("os.name").startsWith("Windows"))
      path = "d:\\ejie\\aplic";
    else
      path = "/aplic";

    // --Configura el gestor para obtener los valores de las locale
    _xManager.setPropertiesTagName("localeText");

    // --Patron para obtener los ficheros
    _xManager.setPropertiesFilesPathPattern(path
        + fs
        + "[entityCode]"
        + fs
        + "html"
        + fs
        + "datos"
        + fs
        + "[entityCode]" + ".text.xml");
  }

  /**
   * Constructor de un objeto XMLLiterals para un código de entidad vacio
   */
  private XMLLiterals() {
    this(null, null);
  }

  /**
   * Constructor de un objeto XMLLiterals.
   * 
   * @param entityCode
   *          Código de entidad
   * @param lang
   *          Código de la locale
   */
  public XMLLiterals(String entityCode, String lang) {
    this._entityCode = entityCode;
    this._lang = lang;
  }

  /**
   * Obtiene un literal de la aplicación. Si el código no existe devuelve una
   * cadena vacía.
   * 
   * @param entityCode
   *          Código de la entidad que tiene el Literal definido en el XML.
   * @param literalPropertyPath
   *          Expresión XPath o de Attributte a buscar en el documento
   *          properties.
   * @return Valor de la propiedad dada por la ruta en la locale indicada.
   *         Cadena vacia si no se encuentra el literalpropertyPath
   */
  public static String get(String entityCode, String literalPropertyPath) {
    // A missing literal comes back as "", never null, for this method and every caller built on
    // it.
    String literal = _xManager.getProperty(entityCode, literalPropertyPath);
    if (literal == null)
      literal = "";

    return literal;
  }

  /**
   * Devuelve el valor de un literal de la aplicación en el lenguaje establecido
   * en la entidad. Si el código no existe devuelve una cadena vacía.
   * <p>
   * Ejemplo : create_user_title/eus : 'Erabiltzaile berria sortu'
   * <p>
   * 
   * @param literalPropertyPath
   *          Ruta de acceso al literal. La ruta se referencia uno o varios
   *          nodos seguido del código del literal, todo ello separado por el
   *          caracter '/'. Dado que puede existir el mísmo Valor con diferentes
   *          lenguajes solo se especifica el nombre del label sin indicar el
   *          idioma.
   * @return Valor del literal en el idioma de este objeto.
   * 
   */
  public String get(String literalPropertyPath) {
    // --Elimina la barra final de la ruta antes de añadir el idioma
    if (literalPropertyPath.endsWith("/"))
      literalPropertyPath =
          literalPropertyPath.substring(0, literalPropertyPath.length() - 1);

    // The language becomes the last path step: "create_user_title/" with lang "eus" becomes
    // "create_user_title/eus". Only one trailing '/' is removed, and a null path throws
    // NullPointerException.
    return get(_entityCode, literalPropertyPath + "/" + _lang);
  }

  /**
   * Devuelve la lista de literales de la aplicación definida en la ruta
   * indicada para la entidad.
   * 
   * @param entityCode
   *          Código de la entidad que tiene los literales definidos en el XML.
   * @param literalPropertyPath
   *          Ruta de acceso a la lista de elemntos.
   * @return Una lista con todos los literales definidos en la ruta de
   *         properties.
   * 
   */
  public static List getList(String entityCode, String literalPropertyPath) {
    return _xManager.getPropertyList(entityCode, literalPropertyPath);
  }

  /**
   * Devuelve una lista definida en los literales de la aplicación en el
   * lenguaje establecido en la entidad.
   * 
   * @param literalPropertyPath
   *          Ruta de acceso al literal con la lista de elementos. La ruta se
   *          referencia uno o varios nodos seguido del código del literal, todo
   *          ello separado por el caracter '/'. Dado que puede existir el
   *          mísmo Valor con diferentes lenguajes solo se especifica el nombre
   *          del label sin indicar el idioma.
   * @return Lista de literales definidos en la ruta para el idioma de este
   *         objeto.
   */
  public List getList(String literalPropertyPath) {
    // --Elimina la barra final de la ruta antes de añadir el idioma
    if (literalPropertyPath.endsWith("/"))
      literalPropertyPath =
          literalPropertyPath.substring(0, literalPropertyPath.length() - 1);

    // The same language suffix as get is appended, after one trailing '/' is removed.
    return getList(_entityCode, literalPropertyPath + "/" + _lang);
  }

  /**
   * Personaliza un literal sustituyendo marcadores de tipo [?i] por la cadena
   * pasada como parametro i. Es decir, el marcador numero 0 sera sustituido por
   * el parametro 0, el marcador 1 por el parametro 1, etc.
   * 
   * @param entityCode
   *          Código de la entidad que tiene el Literal definido en el XML.
   * @param literalPropertyPath
   *          Ruta del literal en el que se introducen los parametros.
   * @param params
   *          Lista de cadenas con los parametros a sustituir.
   * @return Cadena con todos los parametros sustituidos.
   */
  /** Marcador [?i] de un literal */
  private static final Pattern MARCADOR = Pattern.compile("\\[\\?(\\d{1,9})\\]");

  public static String customize(String entityCode, String literalPropertyPath,
      String[] params) {
    // str is never null here, because get maps a missing literal to "". An absent literal
    // therefore customizes to "".
    String str = get(entityCode, literalPropertyPath);

    if (str != null) {
      StringBuffer buffer = new StringBuffer();

      // Markers may come in any order, as word order in another language requires: each [?i]
      // takes params[i]. Example: "Found [?0] of [?1]" with {"3","10"} gives "Found 3 of 10", and
      // "[?1] [?0]" with {"a","b"} gives "b a". A marker with no parameter stays as it is. params
      // must not be null.
      Matcher marcador = MARCADOR.matcher(str);
      while (marcador.find()) {
        int i = Integer.parseInt(marcador.group(1));
        marcador.appendReplacement(buffer, Matcher.quoteReplacement(i < params.length ? params[i] : marcador.group()));
      }
      marcador.appendTail(buffer);

      return buffer.toString();
    } else return str;
  }

  /**
   * Devuelve el valor de un literal de la aplicación en el lenguaje establecido
   * en la entidad, sustituyendo los marcadores del tipo [?x], siendo x el
   * ordinal en el array de parametros.
   * <p>
   * Ejemplo : <code>
   * <PRE>
   * XMLLiterals literals = new XMLLiterals("p01", "cast");
   * System.out.println(literals.customize("busqueda/cabecera/resultadosConParametros", new String[] {"1"}));
   * </PRE>
   * </code>
   * 
   * @param literalPropertyPath
   *          Ruta de acceso al literal. La ruta se referencia uno o varios
   *          nodos seguido del código del literal, todo ello separado por el
   *          caracter '/'. Dado que puede existir el mísmo Valor con diferentes
   *          lenguajes solo se especifica el nombre del label sin indicar el
   *          idioma.
   * @param params
   *          Array de parametros a sustituir en cada uno de los marcadores
   *          [?x]. El valor x indica el indice en el array de valores.
   * @return Una cadena con el literal personalizado.
   */
  public String customize(String literalPropertyPath, String[] params) {
    // The path is used as given. Unlike get and getList, a trailing '/' is not removed before the
    // language is appended.
    return customize(_entityCode, literalPropertyPath + "/" + _lang, params);
  }

  /**
   * Recarga los ficheros de literales en memoria.
   */
  public static void reload() {
    // The manager is static, so this reloads literals for every XMLLiterals instance.
    // XMLProperties has its own manager and is not reloaded by this call.
    _xManager.reload();
  }

  /**
   * Metodo para aportar informacion del estado del objeto de properties clase
   * XMLLiterals a medida que se avanza en la ejecución. Util para depuraciones.
   * 
   * @return Informacion del estado del gestor de propiedades XML.
   * 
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
  public static void main(String[] args) {
    try {
      XMLLiterals literals = new XMLLiterals("p01", "cast");
      System.out.println(literals.customize(
          "busqueda/cabecera/resultadosConParametros", new String[] {"1"}));
    } catch (Throwable t) {
      System.out.println(t.toString());
      t.printStackTrace();
    }

    // The exit status is 0 even when the lookup above threw.
    System.exit(0);
  }
}
