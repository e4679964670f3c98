package p01.exe.ejie.xmlproperties;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.SysLog;

/**
 * Excepcion lanzada por el gestor de propiedades XML.
 */

public class XMLPropertiesException extends EjieException {

  /**
   * Constructor propio de la excepcion sin argumentos.
   */
  public XMLPropertiesException() {}

  /**
   * Constructor propio de la excepcion con argumentos. Registra la
   * descripcion en el log del sistema.
   * 
   * @param descripcion
   *          Descripcion del error.
   */
  public XMLPropertiesException(String descripcion) {
    super(descripcion);

    // Logging happens on construction, so an instance that is created but never thrown is still
    // logged. The no-argument constructor logs nothing.
    SysLog.logLine(SysLog.EXCEPTION, "p01", "XMLProperties", descripcion);

  }
}
