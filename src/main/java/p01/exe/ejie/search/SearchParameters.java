package p01.exe.ejie.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Esta clase se utilizará para encapsular los parametros de un buscador.
 *
 */
public class SearchParameters implements Map {
	/**
	 * Created on the first write. Until then, reads behave as an empty map. Only put checks that
	 * values are SearchParameter objects.
	 */
	private Map _params = null;

    public SearchParameters() {}

    /**
     * Añade un parametro al mapa de pametros de la búsqueda y le asocia el
     * valor indicado.
     * @param nombre el nombre del parámetro.
     * @param descripcion la descripción del parametro.
     * @param operador el tipo de operador a aplicar.
     * @param valor el valor del parametro.
     */
    public void addParameter(String nombre, String descripcion, int operador, String valor) {
        if (this._params == null)
            this._params = new HashMap();
        // Keyed by name, so adding a parameter with a name already present replaces the earlier
        // one.
        this._params.put(nombre, new SearchParameter(nombre, descripcion, operador, valor));
    }

    /**
     * Añade un parametro al mapa de pametros de la búsqueda y le asocia el
     * valor compuesto indicado.
     * @param nombre el nombre del parámetro.
     * @param descripcion la descripción del parametro.
     * @param operador el tipo de operador a aplicar.
     * @param codigo el código del valor del parametro.
     * @param descValor la descripción del valor del parametro.
     */
    public void addParameter(String nombre, String descripcion, int operador, String codigo, String descValor) {
        if (this._params == null)
            this._params = new HashMap();
        this._params.put(nombre,
                         new SearchParameter(nombre, descripcion, operador, codigo, descValor));
    }

    /**
     * Añade un parametro al mapa de pametros de la búsqueda y le asocia la
     * lista de valores indicada.
     * @param nombre el nombre del parámetro.
     * @param descripcion la descripción del parametro.
     * @param operador el tipo de operador a aplicar.
     * @param lista la lista de valores del parametro.
     */
    public void addParameter(String nombre, String descripcion, int operador, List lista) {
        if (this._params == null)
            this._params = new HashMap();
        this._params.put(nombre, new SearchParameter(nombre, descripcion, operador, lista));
    }

    /**
     * Obtiene el objeto de tipo SearchParameter para la clave indicada.
     */
    public Object get(Object key) {
        if (this._params == null)
            return null;
        return this._params.get(key);
    }

    /**
     * Inserta un SearchParameter con la clave indicada en el mapa.
     */
    public Object put(Object key, Object value) {
        if (this._params == null)
            this._params = new HashMap();
        // A null value also fails the instanceof check and is rejected.
        if (value instanceof SearchParameter)
          return this._params.put(key, value);
        else
          throw new IllegalArgumentException(EjieException.composeText("No se puede meter un objeto que no sea un parametro"));
    }

    /**
     * Elimina del mapa el SearchParameter con la clave indicada.
     */
    public Object remove(Object key) {
        if (this._params == null)
            return null;
        return this._params.remove(key);
    }

    /**
     * Devuelve el listado de claves del mapa. Si el mapa no existe se crea el mapa.
     */
    public Set keySet() {
        // The backing map is created here so that the returned view stays live. Entries added
        // later through this object show up in it, and removals through the view change the map.
        if (this._params == null) {
            this._params = new HashMap();
            return this._params.keySet();
        }
        return this._params.keySet();
    }

    /**
     * Vacía el mapa de elementos.
     */
    public void clear() {
        // The map object is kept, so views returned earlier stay attached to it.
        if (this._params != null)
            this._params.clear();
    }

    /**
     * Devuelve un Collection con todos los elementos del tipo SearchParameter.
     */
    public Collection values() {
        if (this._params == null) {
            this._params = new HashMap();
            return this._params.values();
        }
        return this._params.values();
    }

    /**
     * Devuelve true si el mapa tiene un SearchParameter asociado a la clave
     * indicada como parámetro.
     */
    public boolean containsKey(Object key) {
        if (this._params == null)
            return false;
        return this._params.containsKey(key);
    }

    /**
     * Devuelve el numero de elementos del mapa.
     */
    public int size() {
        if (this._params == null)
            return 0;
        return this._params.size();
    }

    /**
     * Devuelve un conjunto con todos los elementos del mapa.
     */
    public Set entrySet() {
        if (this._params == null) {
            this._params = new HashMap();
            return this._params.entrySet();
        }
        return this._params.entrySet();
    }

    /**
     * Devuelve true si el mapa contiene el valor indicado como parámetro.
     */
    public boolean containsValue(Object value) {
        if (this._params == null)
            return false;
        return this._params.containsValue(value);
    }

    /**
     * Añade al mapa actual todos los elementos indicados como parámetros en
     * el mapa de tipo java.util.Map.
     */
    public void putAll(Map t) {
        // The map is created before copying. A null argument throws NullPointerException from
        // HashMap.putAll, and entries are copied without a type check.
        if (this._params == null)
            this._params = new HashMap();
        this._params.putAll(t);
    }

    /**
     * Devuelve true si el mapa actual no contiene nada.
     */
    public boolean isEmpty() {
        if (this._params == null)
            return true;
        return this._params.isEmpty();
    }

    /**
     * Devuelve una cadena formada por la concatenación de las cadenas de cada
     * uno de los parametros.
     */
    public String toString() {
        // Returns an empty string when nothing was ever added. Otherwise each parameter's toString
        // is joined with CRLF. A parameter whose toString is null is appended as the text "null".
        String paramsRDF = "";
        if (this._params == null)
            return paramsRDF;
        if (this._params != null) {
            StringBuffer sb = new StringBuffer("");
            for (Iterator ite = this._params.values().iterator(); ite.hasNext();) {
                sb.append(((SearchParameter)ite.next()).toString());
                if (ite.hasNext())
                    sb.append("\r\n");
            }
            return sb.toString();
        }
        return paramsRDF;
    }
}
