package p01.exe.ejie.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Implementación de <b>DownloadContentReader</b> para la descarga desde un fichero que esté 
 * disponible para todo el servidor en cuestión.<br><br>
 *<br>
 * Permite acceder al fichero a través del <b>OID</b>, que es el nombre del fichero
 * dentro del directorio configurado.
 *<br>
 *<br>
 * El usuario envía como parámetros:
 * <ul>
 * <li>appCode[fichero properties donde está la configuración]<br><br>
 * <li>readerID[identificador de la lectura que se desea realizar (se podrán configurar varios readers)]<br><br>
 * <li>oid[nombre del fichero físico]
 * </ul>
 *La configuración del <b>reader</b> para este tipo (DownloadReader para ficheros) será: <br><br>
 * <ul>
 * <li><b>appCode</b> Se obtiene el fichero de configuración <b>appCode.properties</b> donde se leerá la configuración.<br>
 * <li><b>dir</b> Es el nombre del directorio (file system) en donde residen los ficheros accesibles para su descarga.
 * </ul>
 *
 * A su vez, el <b>DownloadServlet</b> debe estar dado de alta para que se pueda 
 * acceder al mismo con su URL. La URL podría ser:<br>
 * <code>
 * http://localhost:8080/main/jsp/exe/downloadServlet?appCode=nombreAplicacion&readerID=imgsSimple&oid=img8.jpg<br>
 * </code><br>
 */
public class FileDownloadReader implements DownloadContentReader {
    // Parameters
	private Properties _props = null;
	private String _oid = null;
	/**
	 * Indicamos la configuración que nos llega desde el servlet padre
	 * con el directorio donde residen los ficheros
	 *
	 * @param props Propiedades de configuración.
	 */
	public void setConfig(Properties props) {
		_props = props;
	}
	
	public void setContentOID(String contentOID) {
		_oid = contentOID;		
	}
	
	public InputStream getBinaryStream() 
	throws IOException {
	
		if (_props==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la seccion downloadServlet/readers/reader[@id='..']/config dentro del fichero properties de la aplicacion");		
		}
		if (_props.getProperty("dir")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'dir' donde estan los ficheros");		
		}
		File file = new File(_props.getProperty("dir"),_oid);
		// El fichero pedido no puede quedar fuera del directorio configurado
		String dirPath = new File(_props.getProperty("dir")).getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException(getClass().getName()+": Fichero fuera del directorio permitido");
		}
		return new FileInputStream(file);
	}

	

}
