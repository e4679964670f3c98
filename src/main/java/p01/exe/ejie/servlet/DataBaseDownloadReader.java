package p01.exe.ejie.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.sql.SQLHelpper;

/**
 * Implementación de <b>DownloadContentReader</b> para la descarga desde base de datos
 * de un BLOB que despliegue al usuario como un descargado más.<br><br>
 *<br>
 * Permite acceder al fichero a través de los parámetros enviados entre los que se encuentran:
 * <ul>
 * <li>appCode[fichero properties donde están las conexiones a base de datos<br><br>
 * <li>readerID[identificador de la lectura que se desea realizar (se podrán configurar varios readers)<br><br>
 * <li>oid[identificador del fichero del blob en base de datos]<br><br>
 * </ul>
 *<br>
 *<br>
 * El lector podrá acceder al LOB en base de datos siempre que estén
 * definidas las propiedades: <br><b>
 * <ul>
 * <li>appCode:</b> Fichero de configuración que se leerá con las propiedades necesarias para obtener los datos de base de datos, etc. <br><br>
 * <li><b>connection:</b> Cadena de conexión que indica qué conexión hay que cargar del properties <br><br>
 * <li><b>table:</b> Tabla en base de datos donde está la columna que contiene el BLOB y el OID<br><br>
 * <li><b>oidColumn:</b> Nombre de la columna en base de datos que contiene el identificador del OID<br><br>
 * <li><b>blobColumn:</b> Nombre de la columna en base de datos donde se guarda el binario.<br>
 * </ul>
 *
 * A su vez, el <b>DownloadServlet</b> debe estar dado de alta para que se pueda 
 * acceder al mismo con su URL. La URL podría ser:<br>
 * <code>
 * http://localhost:8080/main/jsp/exe/downloadServlet?appCode=nombreAplicacion&readerID=xmpPlantillas&oid=5640<br>
 * </code><br>
 */
public class DataBaseDownloadReader implements DownloadContentReader {
    // Parameters
	private Properties _props = null;
	private String _oid = null;
	/**
	 * Indicamos la configuración que nos llega desde el servlet padre
	 * para configurar los datos de acceso a base de datos, conexiones, etc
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
	
		// Miramos si hay algun error en los parametros de configuracion:
		//     *) appCode -> donde se encuentra información de las conexiones a base de datos.
		//     *) conexión -> identificador del jdbc que lee el appCode anterior 
		//     *) tabla -> nombre de la tabla donde está el binario
		//     *) oidColumn -> nombre de la columna donde se guarda el identificador del binario 
		//     *) blobColumn -> nombre de la columna donde se guarda el binario
		//
		if (_props==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro del fichero properties de la aplicacion");		
		}
		if (_props.getProperty("appCode")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'appCode' que define la aplicacion");		
		}
		if (_props.getProperty("connection")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'connection' que define la conexion a base de datos a utilizar");		
		}
		if (_props.getProperty("table")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'table' que define la tabla en donde se guarda el contenido");		
		}
		if (_props.getProperty("oidColumn")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'oidColumn' que define la columna que guarda el oid del registro");		
		}
		if (_props.getProperty("blobColumn")==null) {
			throw new IOException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'blobColumn' que define la columna que guarda el blob con el contenido");		
		}
		// Hay que leer la información de conexión y llamar a SQLHelpper
		Properties connProps = null;
		InputStream in = null;
		try {
			connProps = SQLHelpper.obtainConnectionProperties(_props.getProperty("appCode"), _props.getProperty("connection"));
			SQLHelpper helpper = new SQLHelpper(connProps);
			in = helpper.getBLOBInputStream(_props.getProperty("table"),_props.getProperty("blobColumn"),_props.getProperty("oidColumn"), _oid);
		}
		catch (SQLException e) {
			throw new IOException(getClass().getName()+": Error de base de datos al obtener un inputStream al BLOB:\n"+e.getMessage());
		}		
		return in;		
	}

	

}
