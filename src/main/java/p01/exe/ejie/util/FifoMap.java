package p01.exe.ejie.util;

import java.util.LinkedHashMap;

/**
 * Map que conserva el orden de inserci&oacute;n de sus entradas (el primero que entra es el
 * primero que se recorre). No descarta entradas.
 */
public class FifoMap extends LinkedHashMap
{
  public FifoMap()
  {
    super();
  }
}
