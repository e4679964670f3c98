package p01.exe.ejie.search;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import p01.exe.ejie.util.Pager;

/**
 * Esta clase abstracta define los métodos necesarios para acceder
 * a los datos de una búsqueda.
 */
public abstract class AbstractSearchPersist {
	/**
	 * Devuelve una lista de resultados para una sentencia de búsqueda.
	 *
	 * @param codigoSentencia la sentencia de búsqueda.
	 * @param parametros los parametros de la sentencia de búsqueda.
	 * @param primerResultado el identificador del primer resultado que se va a devolver.
	 * @param ultimoResultado el identificador del último resultado que se va a devolver.
	 * @exception SearchException si hay cualquier problema en la búsqueda.
	 */
	public abstract List getSearchResults(String codigoSentencia, Map parametros, String primerResultado, String ultimoResulto) 
			throws SearchException;
	
	/**
	 * Devuelve un objeto de paginación, con los números de línea y el tamaño de la página de
	 * referencia indicados como parámetros.
	 *
	 * @param codigoSentencia la sentencia de búsqueda.
	 * @param parametros los parametros de la sentencia de búsqueda.
	 * @param tamanyoPagina el número de resultados que se debe devolver por página.
	 * @exception SearchException si hay cualquier problema en la búsqueda.
	 */
	public abstract Pager getPager(String codigoSentencia, Map parametros, int tamanyoPagina) 
			throws SearchException;
	
	/**
	 * Gives one CRLF-terminated line per parameter, built from its description. Null entries and
	 * null descriptions are skipped, and a null map gives an empty string. Every value must be a
	 * SearchParameter or the cast throws ClassCastException. Line order follows the map's
	 * iteration order.
	 */
	protected String printParametersDebugInfo(Map parametros) {
		String strParams = "";
		if (parametros == null)
			return strParams;
		
		StringBuffer sb = new StringBuffer();
		String paramDescription = null;
		SearchParameter parametro = null;
		for (Iterator ite = parametros.values().iterator(); ite.hasNext();) {
			parametro = (SearchParameter)ite.next();
			if (parametro == null)
				continue;
			paramDescription = parametro.getDescription();
			if (paramDescription != null)
				sb.append(paramDescription + "\r\n");
		}
		return sb.toString();
	}
}
