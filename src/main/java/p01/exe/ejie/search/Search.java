package p01.exe.ejie.search;

import java.util.List;
import java.util.Map;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.Pager;

/**
 * Clase que representa la búsqueda de datos según una sentencia de
 * búsqueda.
 *
 */
public class Search
{
  // private class variables

  private AbstractSearchPersist busquedaPersist = null;

  // public class variables

  /**
   * Los parametros de la búsqueda
   */
  public Map paramsBusqueda = null;

  /**
   * Los parametros de paginación
   */
  public Pager paginas;

  /**
   * La lista de resultados devueltos para la búsqueda con los parametros
   * indicados.
   */
  public List resultados;

  // private instance variables

  // número de elementos por página
  private int pageSize = 10;

  // Constructor

  /**
   * Constructor que inicializa el tamaño de página y asocia la
   * búsqueda actual con la implementación de búsqueda indicada.
   *
   *@param tamanyoPagina el número de elementos por página.
   *@param busquedaPersist la implementación de búsqueda.
   */
  public Search(int tamanyoPagina, AbstractSearchPersist busquedaPersist)
  {
    // The page size must be positive. Zero or a negative value is rejected before anything is
    // stored. The persistence object is stored as given and is first used in initSearch.
    if (tamanyoPagina <= 0)
      throw new IllegalArgumentException(EjieException.composeText("Tamaño de pagina no permitido"));
    this.pageSize = tamanyoPagina;
    this.busquedaPersist = busquedaPersist;
  }

  // public instance methods

  /**
   * Establece los parametros que se aplicaran en las llamadas a getSearchResults
   * y getPager.
   *
   * @param parametros el mapa de parametros a aplicar.
   */
  public void setParams(SearchParameters parametros)
  {
    this.paramsBusqueda = parametros;
  }
  
  /**
   * Inicializa la búsqueda para el código de búsqueda indicado,
   * calcula el número de filas que va a devolver y se establece
   * a la primera página de resultados. En este momento no se
   * ejecutan los resultados.
   *
   * @param codigoSentencia el código de sentencia que se usará para la búsqueda.
   * @exception SearchException si no se han establecido los parametros o falla la búsqueda.
   */
  
  public void initSearch(String codigoSentencia)
          throws SearchException
  {
    // Parameters must be set before the pager can be computed. Clearing resultados keeps the rows
    // of an earlier search from being shown against the new pager.
    if (paramsBusqueda == null)
      throw new SearchException("No se han establecido los parametros de busqueda");
    this.resultados = null;
    this.paginas = this.busquedaPersist.getPager(codigoSentencia, paramsBusqueda, pageSize);
  }
  
  /**
   * Establece los parametros entrada a la búsqueda y la inicializa para el código de búsqueda indicado,
   * calcula el numero de filas que va a devolver y se establece
   * a la primera página de resultados. En este momento no se
   * ejecutan los resultados.
   *
   * @param codigoSentencia el código de sentencia que se usará para la búsqueda.
   * @param parametros los parametros con los que se inicilizaran los paramametros de la busqueda.
   * @exception SearchException si no se han establecido los parametros o falla la búsqueda.
   */
  public void initSearch(String codigoSentencia, SearchParameters parametros)
          throws SearchException
  {
    // Parameters are stored even when null. In that case the next call throws SearchException.
    setParams(parametros);
    this.initSearch(codigoSentencia);
  }
  
  /**
   * Ejecuta la búsqueda para el código de búsqueda y los parametros indicados
   * y devuelve una lista con los resultados.
   *
   * @param codigoSentencia el código de la sentencia de búsqueda a ejecutar.
   * @exception SearchException si falla la búsqueda.
   */
  public List doSearch(String codigoSentencia)
			throws SearchException
  {
    // Called before initSearch, this returns null rather than throwing. The current and next page
    // elements become the first and last bounds. They are cast to String, so the Pager must hold
    // String elements, and SearchPersistTest adds Integer.toString values. The returned list
    // replaces resultados.
    if (paginas == null)
      return null;
	this.resultados = this.busquedaPersist.getSearchResults(codigoSentencia, paramsBusqueda, (String)paginas.getCurrentPageElement(), (String)paginas.getNextPageElement());
    return this.resultados;
  }
}
