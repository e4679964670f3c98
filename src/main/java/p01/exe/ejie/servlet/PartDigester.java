package p01.exe.ejie.servlet;

import java.util.Properties;

/**
 * Define el interface para cualquier digester que pueda procesar la informacion de partes 
 * de la request identificadas por la servlet {@link UploadServlet}
 */
public interface PartDigester {
  /**
   * Setting de las properties de configuracion.
   * @param props properties
   */
  void setConfig(Properties props);

  /**
   * Procesa una parte de la request marcada como parametro.
   * 
   * @param part parte
   * @throws PartDigesterException excepcion al procesar
   */
  void digestParamPart(ParamPart part) throws PartDigesterException;

  /**
   * Procesa una parte de la request marcada como fichero.
   * 
   * @param part parte
   * @throws PartDigesterException excepcion al procesar
   */
  void digestFilePart(FilePart part) throws PartDigesterException;

  /**
   * En base a la informacion recibida decide si este digester quiere hacer forward de la request a una pagina destino.
   * El request dispatcher se hace fuera del digester.
   * @return devuelve la pagina a la que hay que reenviar la request o null si no se ejecuta ninguna subrequest
   */
  String getTargetPage();

}
