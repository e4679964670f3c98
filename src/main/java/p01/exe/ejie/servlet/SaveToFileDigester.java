package p01.exe.ejie.servlet;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Implementacion del digester para guardar ficheros recibidos como parts fichero en disco duro
 *  
 *  La configuracion de este digester es
 *  uploadServlet/digesters/digester[@id='<xxx>']/config/<propiedad>, esta configuracion se pasa por las
 *  propiedades de esta clase en una instancia por cada servicializacion de este digester.
 *  
 *  Las propiedades que se requieren o se pueden configurar son:
 *   <bold>dir</bold> -> Propiedad requerida. Directorio donde guardar los nuevos ficheros.
 *    
 */
public class SaveToFileDigester implements PartDigester {

  /** properties del digester. */
  private Properties _props = null;
  private String _oid = null;

  /* (non-Javadoc)
   * @see p01.exe.ejie.servlet.PartDigester#setConfig(java.util.Properties)
   */
  public void setConfig(Properties props) {
    _props = props;
  }

  /* (non-Javadoc)
   * @see p01.exe.ejie.servlet.PartDigester#digestParamPart(p01.exe.ejie.servlet.ParamPart)
   */
  public void digestParamPart(ParamPart part) throws PartDigesterException {
    try {
      System.out.println(".... Recibido parametro:\n\t" + part.getName() + "\n\t" + part.getStringValue());
      if (part.getName().equalsIgnoreCase("OID")) {
        _oid = part.getStringValue();
      }
    } catch (Exception e) {
      e.printStackTrace();	  
    }
  }

  /* (non-Javadoc)
   * @see p01.exe.ejie.servlet.PartDigester#digestFilePart(p01.exe.ejie.servlet.FilePart)
   */
  public void digestFilePart(FilePart part) throws PartDigesterException {
    
    if (_props==null) {
      throw new PartDigesterException("SaveToFileDigester: Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro del fichero properties de la aplicacion");
    }
    if (_props.getProperty("dir")==null) {
      throw new PartDigesterException("SaveToFileDigester: Error de configuracion, no se ha definido la propiedad 'dir' donde se van a guardar los ficheros");	
    }
    try {
      part.setRenamePolicy(new DefaultFileRenamePolicy());
      String dir = _props.getProperty("dir");
      part.writeTo(new File(dir));
    } catch (IOException e) {
      throw new PartDigesterException("SaveToFileDigester: Error al guardar el fichero: " + e.toString());
    }
  }

  /* (non-Javadoc)
   * @see p01.exe.ejie.servlet.PartDigester#getTargetPage()
   */
  public String getTargetPage() {
    return null;
  }

}
