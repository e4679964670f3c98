package p01.exe.ejie.servlet;

/**
 * Excepcion lanzada al procesar las partes.
 */
public class PartDigesterException extends Exception {

  /**
   * Constructor de PartDigesterException.
   */
  public PartDigesterException() {
    super();
  }

  /**
   * Constructor de PartDigesterException.
   * @param s mensaje de error
   */
  public PartDigesterException(String s) {
    super(s);
  }
}
