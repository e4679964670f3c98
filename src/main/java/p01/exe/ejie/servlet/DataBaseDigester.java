package p01.exe.ejie.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.sql.BLOBOutputStream;
import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.sql.SQLHelpper;

/**
 * Implementación de PartDigester para el guardado del fichero en base de datos.<br>
 * Los parámetros sólo se muestran por consola; el parámetro <b>OID</b> se guarda
 * en la propiedad <b>_oid</b> para actualizar el LOB en base de datos asociado al
 * registro de la tabla con el OID correspondiente.<br>
 * Para que el <b>Digester</b> pueda subir el fichero a base de datos el registro
 * ya tiene que estar creado y debe pasarse el OID correspondiente a ese registro
 * que va a actualizarse con el fichero.<br>
 *<br>Para que el <b>Digester</b> guarde bien el binario, deben estar definidas
 *las propiedades: <br><br>
 * <ul>
 * <li><b>appCode:</b> Fichero de configuración que se leerá con las propiedades necesarias para obtener los datos de base de datos, etc. <br><br>
 * <li><b>connection:</b> Cadena de conexión que indica qué conexión hay que cargar del properties <br><br>
 * <li><b>table:</b> Tabla en base de datos donde está la columna que contiene el BLOB y el OID<br><br>
 * <li><b>oidColumn:</b> Nombre de la columna en base de datos que contiene el identificador del OID<br><br>
 * <li><b>blobColumn:</b> Nombre de la columna en base de datos donde se guardará el binario.<br>
 * </ul>
 *
 * La forma de obtener el fichero en base de datos será usando un 
 * <b>DownloadServlet</b> con un <b>DataBaseDownloadReader</b>.<br>
 * En ese caso la URL podría ser:<br>
 * <code>
 * http://localhost:8080/main/jsp/exe/downloadServlet?appCode=nombreAplicacion&readerID=xmpPlantillas&oid=5640<br>
 * </code><br>
 */
public class DataBaseDigester implements PartDigester {

	// Parameters
	private Properties _props = null;
	private String _oid = null;
	/**
	 * Indicamos la configuración que nos llega desde el servlet padre
	 * para configurar los datos de acceso a base de datos de conexiones
	 *
	 * @param props Propiedades de configuración.
	 */
	public void setConfig(Properties props) {
		_props = props;
	}

	public void digestParamPart(ParamPart paramPart) throws PartDigesterException {
		try {
			System.out.println(".... Recibido parametro:\n\t"+paramPart.getName()+"\n\t"+paramPart.getStringValue());
			if (paramPart.getName().equalsIgnoreCase("OID")) {
				_oid = paramPart.getStringValue();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    
	public void digestFilePart(FilePart filePart) throws PartDigesterException {
		// Miramos si hay algun error en los parametros de configuracion:
		//     *) appCode -> donde se encuentra información de las conexiones a base de datos.
		//     *) conexión -> identificador del jdbc que lee el appCode anterior 
		//     *) tabla -> nombre de la tabla donde se va a guardar el binario
		//     *) oidColumn -> nombre de la columna donde se guarda el identificador del binario 
		//     *) blobColumn -> nombre de la columna donde se guarda el binario
		//
		if (_props==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro del fichero properties de la aplicacion");		
		}
		if (_props.getProperty("appCode")==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'appCode' que define la aplicacion");		
		}
		if (_props.getProperty("connection")==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'connection' que define la conexion a base de datos a utilizar");		
		}
		if (_props.getProperty("table")==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'table' que define la tabla en donde se guarda el contenido");		
		}
		if (_props.getProperty("oidColumn")==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'oidColumn' que define la columna que guarda el oid del registro");		
		}
		if (_props.getProperty("blobColumn")==null) {
			throw new PartDigesterException(getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'blobColumn' que define la columna que guarda el blob con el contenido");		
		}
		if (_oid==null || _oid.length()==0) {
			throw new PartDigesterException(getClass().getName()+": Error en los parametros de llamada. No se ha pasado el identificador del registro (parametro oid)");
		}
		// Un campo de fichero vacio no toca el fichero guardado
		if (filePart.getFileName() == null) return;
		// Hay que leer la información de conexión y llamar a SQLHelpper
		Properties connProps = null;
		OutputStream out = null;
		try {
			connProps = SQLHelpper.obtainConnectionProperties(_props.getProperty("appCode"), _props.getProperty("connection"));
			SQLHelpper helpper = new SQLHelpper(connProps);
			out = helpper.getBLOBOutputStream(_props.getProperty("table"),_props.getProperty("blobColumn"),_props.getProperty("oidColumn"), _oid);
			filePart.writeTo(out);
			out.flush();
			out.close();
		}
		catch (IOException e) {
			// Se liberan el BLOB y la conexión que la copia interrumpida deja abiertos
			if (out instanceof BLOBOutputStream) ((BLOBOutputStream) out).finalice();
			throw new PartDigesterException(getClass().getName()+": Error al leer el fichero desde el navegador:\n"+e.toString());
		}
		catch (SQLException e) {
			throw new PartDigesterException(getClass().getName()+": Error al guardar el fichero en base de datos:\n"+e.toString());
		}
	}

	public java.lang.String getTargetPage() {
		return null;
	}
}
