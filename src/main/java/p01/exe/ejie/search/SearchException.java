package p01.exe.ejie.search;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Excepcion por defecto para fallos en el proceso de búsqueda
 */
public class SearchException extends EjieException
{
  /**
   * Carries only a message. SearchRPCExec passes its toString() on as the text of an RPCException.
   */
  public SearchException() { super(); }
  public SearchException(String mensaje) { super(mensaje); }
}
