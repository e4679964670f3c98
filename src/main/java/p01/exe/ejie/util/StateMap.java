package p01.exe.ejie.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map que conoce el estado de sus entradas respecto de lo que est&aacute; guardado: nuevas (a&ntilde;adidas),
 * no nuevas (cargadas) y borradas. Las entradas borradas dejan de verse en el map pero se conservan
 * en <code>deletedObjects()</code> hasta guardar los cambios. Borrar una entrada nueva solo la quita.
 */
public class StateMap extends AbstractMap implements Map, Serializable
{
  /** Entradas vivas, en orden de inserci&oacute;n. */
  private final Map _entries = new LinkedHashMap();

  /** Claves de las entradas nuevas. */
  private final Set _newKeys = new HashSet();

  /** Entradas borradas. */
  private final Map _deleted = new LinkedHashMap();

  public StateMap()
  {
  }

  /**
   * A&ntilde;ade o sustituye una entrada; una clave que no estaba queda como nueva.
   */
  public Object put(Object key, Object value)
  {
    if (!_entries.containsKey(key))
      _newKeys.add(key);
    return _entries.put(key, value);
  }

  /**
   * A&ntilde;ade o sustituye una entrada marc&aacute;ndola como nueva.
   */
  public Object putNew(Object key, Object value)
  {
    _newKeys.add(key);
    return _entries.put(key, value);
  }

  public Object get(Object key)
  {
    return _entries.get(key);
  }

  public boolean containsKey(Object key)
  {
    return _entries.containsKey(key);
  }

  /**
   * Borra todas las entradas.
   */
  public void removeAll()
  {
    clear();
  }

  /**
   * Marca todas las entradas como no nuevas (por ejemplo, reci&eacute;n cargadas o guardadas).
   */
  public void setAllNotNew()
  {
    _newKeys.clear();
  }

  public boolean hasNewObjects()
  {
    return !_newKeys.isEmpty();
  }

  public boolean hasNotNewObjects()
  {
    return _entries.size() > _newKeys.size();
  }

  public boolean hasDeletedObjects()
  {
    return !_deleted.isEmpty();
  }

  /** Las entradas (Map.Entry) nuevas. */
  public Collection newObjects()
  {
    return _select(true);
  }

  /** Las entradas (Map.Entry) no nuevas. */
  public Collection notNewObjects()
  {
    return _select(false);
  }

  /** Las entradas (Map.Entry) borradas. */
  public Collection deletedObjects()
  {
    return new ArrayList(_deleted.entrySet());
  }

  private Collection _select(boolean nuevas)
  {
    Collection result = new ArrayList();
    for (Iterator it = _entries.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry)it.next();
      if (_newKeys.contains(entry.getKey()) == nuevas)
        result.add(entry);
    }
    return result;
  }

  /**
   * Las entradas vivas; quitarlas con el iterador (tambi&eacute;n el de keySet o values) las borra.
   */
  public Set entrySet()
  {
    return new AbstractSet()
    {
      public Iterator iterator()
      {
        final Iterator it = _entries.entrySet().iterator();
        return new Iterator()
        {
          private Map.Entry _last;

          public boolean hasNext()
          {
            return it.hasNext();
          }

          public Object next()
          {
            return _last = (Map.Entry)it.next();
          }

          public void remove()
          {
            Object key = _last.getKey(), value = _last.getValue();
            it.remove();
            if (!_newKeys.remove(key))
              _deleted.put(key, value);
          }
        };
      }

      public int size()
      {
        return _entries.size();
      }
    };
  }
}
