package p01.exe.ejie.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Interfaz que se usa para implementar las diferentes formas de lectura de contenido en descarga
 * accesibles mediante este servlet genérico de  descarga de contenido.
 * <br>
 * Un setContentOID() indica el oid que debe utilizar para leer el binario y getBinaryStream() devuelve 
 * el binario pertinente al OID indicado utilizando el objeto definido en setConfig() 
 * que contiene la información de configuración del reader.<br>
 * Las tres llamadas (setConfig(), setContentOID() y getBinaryStream()) se harán en este orden<br>
 *
 */
public interface DownloadContentReader {


	/**
	 * Permite pasar cualquier configuración al dato que va a leerse.<br>
	 * 
	 * @param props      El juego de parámetros que define el reader                         
	 */
	public void setConfig(Properties props);

	
	/**
	 * Indica el OID del contenido que se debe leer.<br>
	 * 
	 * @param contentOID      El OID para que localice el contenido                         
	 */
	public void setContentOID (String contentOID);

	/**
	 * Implementación que realiza la transferencia del contenido en un InputStream
	 * de bytes.
	 *
	 * @return El InputStream que lee el contenido
	 */
	public InputStream getBinaryStream() throws IOException;

	
}
