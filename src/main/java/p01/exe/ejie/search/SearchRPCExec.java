/*
 * Base class for RPC executors that run a paged search and keep it in the session between calls.
 * Subclasses supply four hooks keyed by the search name: the Search object, the session key, the
 * results JSP and the parsed parameters. search must run first, because it builds, initialises and
 * executes the search and stores it under the session key. The three paging calls later fetch that
 * same object, move its pager and rerun doSearch. Every call that returns normally ends by setting
 * the target page to the subclass's JSP.
 */
package p01.exe.ejie.search;

import p01.exe.ejie.rpcdispatcher.RPCException;
import p01.exe.ejie.rpcdispatcher.RPCExec;
import p01.exe.ejie.util.SysLog;

public abstract class SearchRPCExec extends RPCExec {

	public abstract Search getSearchObject(String name) throws RPCException;
	public abstract String getSearchSessionVariableName(String name) throws RPCException;
	public abstract String getSearchJSP(String name) throws RPCException;
	public abstract SearchParameters getSearchParameters(String name, String parameters) throws RPCException;
/**
 * Inicializa y ejecuta la búsqueda indicada, guarda el buscador en sesión
 * y establece la página de resultados.
 *
 * @throws  RPCException
 */
	public void search(String name, String parameters) throws RPCException {
		// A null Search from the hook is refused before anything is logged or stored.
		Search buscador = getSearchObject(name); 
		if (buscador == null)
              throw new RPCException(rpcContext, "Error al inicializar la busqueda, el buscador devuelto es nulo");
        try {
          SysLog.logLine(SysLog.DEBUG, "p01", "search", "Inicializando busqueda '" + name + "' con los parametros: " + parameters);
		  // initSearch must come before doSearch, because it sets the parameters and builds the
		  // pager, and doSearch returns null when there is no pager. A SearchException from either
		  // call is rethrown as an RPCException carrying the exception's text.
		  buscador.initSearch(name, getSearchParameters(name, parameters));
		  buscador.doSearch(name);
    	} catch(SearchException busqEx){
			throw new RPCException(rpcContext, busqEx.toString());
    	}
		// Guardamos el objeto en sesion para poder paginar y demás
		rpcContext.getSession(true).setAttribute(getSearchSessionVariableName(name), buscador);
		// The target page is set only after the search has been stored, so a failed search leaves
		// it unchanged.
		rpcContext.targetPage = getSearchJSP(name);
    }

    /**
     * Reads the stored Search through getSession(false). If there is no session, only a debug line
     * is logged. If the session holds nothing under the key, the pager does not move. In both
     * cases the target page is still set, so the JSP is shown without a new result list.
     */
    public void buscadorNextPg(String name) throws RPCException {
    	Search busqueda = null;
    	try {
        	if (rpcContext.getSession(false) != null) {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Siguiente Página de la búsqueda '" + name + "'");
    		  busqueda = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(name));
    		  if(busqueda != null) {
    			busqueda.paginas.goToNextPage();
    		    busqueda.doSearch(name);
    		  }
        	} else {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Se ha perdido la sesión, no se puede ir a la siguiente Página de la búsqueda '" + name + "'");
        	}
        } catch(SearchException busqEx){
          throw new RPCException(rpcContext, busqEx.toString());
        }
        rpcContext.targetPage = getSearchJSP(name);
    }

    /**
     * Follows the same flow as buscadorNextPg but jumps to pageNum. How that number is bounded is
     * left to the pager's goToPage.
     */
    public void buscadorPg(String name, int pageNum) throws RPCException {
    	Search busqueda = null;
    	try {
    		if (rpcContext.getSession(false) != null) {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Página '" + pageNum + "' de la búsqueda '" + name + "'");
    		  busqueda = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(name));
    		  if(busqueda!=null) {
      			busqueda.paginas.goToPage(pageNum);
    		    busqueda.doSearch(name);
    		  }
    		} else {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Se ha perdido la sesión, no se puede ir a la Página de la búsqueda '" + name + "'");
    		}
    	} catch(SearchException busqEx){
       	  throw new RPCException(rpcContext, busqEx.toString());
      	}
        rpcContext.targetPage = getSearchJSP(name);
    }

    /**
     * Follows the same flow again, stepping the stored pager back one page before rerunning the
     * query with that page's bounds.
     */
    public void buscadorPrevPg(String name) throws RPCException {
    	Search busqueda = null;
    	try {
    		if (rpcContext.getSession(false) != null) {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Anterior Página de la búsqueda '" + name + "'");
    		  busqueda = (Search)rpcContext.getSession(false).getAttribute(getSearchSessionVariableName(name));
    		  if (busqueda!=null) {
    			busqueda.paginas.goToPrevPage();
    		    busqueda.doSearch(name);
    		  }
    		} else {
                SysLog.logLine(SysLog.DEBUG, "p01", "search", "Se ha perdido la sesión, no se puede ir a la Página anterior de la búsqueda '" + name + "'");
    		}
    	} catch(SearchException busqEx){
       	  throw new RPCException(rpcContext, busqEx.toString());
      	}
        rpcContext.targetPage = getSearchJSP(name);
    }

}
