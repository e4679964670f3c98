/*
 * A process-wide, two-level registry of objects: each bag name maps to its own Hashtable of named
 * objects, which the first put for that bag creates. A get on a bag that has never been filled
 * returns null.
 */
package p01.exe.ejie.util;

import java.util.Hashtable;
import java.util.Map;

public final class Bag {
  private static Map _bag = new Hashtable();

  private Bag() {
  }

  public static final Object get(String bagName, String key) {
    Map map = (Map)_bag.get(bagName);

    if (map == null) {
      return null;
    }
    return map.get(key);
  }

  public static final Object put(String bagName, String objName, Object obj) {
    // A null name or value is skipped and null is returned, because Hashtable rejects null keys
    // and values.
    if (objName==null || obj == null) return null;
    Map map = (Map)_bag.get(bagName);

    if (map == null) {
      map = new Hashtable();
      _bag.put(bagName,map);
    }
    return map.put(objName,obj);
  }
}
