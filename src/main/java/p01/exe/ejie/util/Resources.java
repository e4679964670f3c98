package p01.exe.ejie.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Objeto que centraliza el acceso a los recursos de la aplicaci&oacute;n, como
 * <i>label</i> de la interfaz de usuario, mensajes a presentar, etc.
 * El idioma y el pa&iacute;s se definen con el constructor de esta clase.
 *
 */
public class Resources
{
  /**
	 * Constructor por defecto: idioma y pa&iacute;s del <i>locale</i> por defecto de la JVM.
	 */
  public Resources()
  {
    _locale = Locale.getDefault();
  }
  
  /**
	 * Constructor donde se especifica inicialmente el idioma y el pa&iacute;s para buscar el recurso que
	 * se quiere acceder.
	 * 
	 * @param aLocale el <i>locale</i> con el idioma y el pa&iacute;s para buscar el recurso que
	 * se quiere acceder.
	 */
  public Resources(Locale aLocale)
  {
    _locale = aLocale;
  }
  
  /**
	 * Constructor donde se especifica inicialmente el idioma y el pa&iacute;s para buscar el recurso que
	 * se quiere acceder, as&iacute; como la <i>root</i> del fichero de propiedades a buscar.
	 * 
	 * @param aLocale el <i>locale</i> con el idioma y el pa&iacute;s para buscar el recurso que
	 * se quiere acceder.
	 * @param aFileNameRoot el string con la <i>root</i> del fichero de propiedades a buscar.
	 */
  public Resources(Locale aLocale, String aFileNameRoot)
  {
    _locale = aLocale;
    // Only this constructor sets the root; the other two keep the default root "properties".
    _fileNameRoot = aFileNameRoot;
  }
  
  /**
	 * Obtiene el texto del recurso especificado, buscado con el idioma y el pa&iacute;s y la 
	 * <i>root</i> del fichero de propiedades definidos en el constructor de la clase.
	 *
	 * @param aKey el recurso que se quiere obtener.
	 * 
	 * @return el valor asociado con el recurso solicitado.
	 */
  public String get(String aKey)
  {
    ResourceBundle localResource = null;
    
    // The bundle is loaded on the first lookup and then reused, so locale and root changes after
    // that first call have no effect.
    if (_resourceBundle == null) _loadResources();
    
    String localObjectText = _resourceBundle.getString(aKey);
    
    if (localObjectText == null)
    {
      return "";
    }
    else
    {
      return localObjectText;
    }
  }
  
  /** Crea el bundle de propiedades si todavia no se hubiera creado. */
  private void _loadResources()
  {
    // The null check is repeated here so that a direct call also never reloads a bundle that is
    // already loaded.
    if (_resourceBundle == null)
      _resourceBundle = ResourceBundle.getBundle(_fileNameRoot, _locale);
  }
  
  /** El recurso con las propiedades cargado. */
  private ResourceBundle _resourceBundle = null;
  
  /** El locale con el pais e idioma para el que se buscan los recursos. */
  private Locale _locale;
  
  /** La root del fichero de recursos del que se va a leer. */
  private String _fileNameRoot = "properties";
}
