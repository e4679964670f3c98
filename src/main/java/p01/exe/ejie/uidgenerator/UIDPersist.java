package p01.exe.ejie.uidgenerator;

/**
 * Descripción: Interfaz base que tienen que implementar todos los elementos de
 * persitencia de Key.
 * 
 */
public interface UIDPersist {
	/**
	 * Obtiene el UIDCounter de la secuencia demandada sobre las tablas de la
	 * base de datos.
	 * 
	 * @param sequenceName
	 *            Clave de la secuencia a la que referirse.
	 * 
	 * @return UID
	 */
	public UID getUID(String sequenceName) throws UIDDispenserException;

	/**
	 * Obtiene el valor del Key del UID
	 * 
	 * @param sequenceName
	 *            Clave de la secuencia a la que referirse (si es necesario).
	 * 
	 * @return Key
	 */
	public Key getHighKeyValue(String sequenceName)
			throws UIDDispenserException;

	/**
	 * Crea un nuevo UIDCounter en el sistema de persistencia
	 * 
	 * @param uid
	 *            UID que se creará
	 * 
	 * @return boolean
	 */
	public boolean createSequence(UID uid) throws UIDDispenserException;

	/**
	 * Actualiza el HighKey persistido con el del UID indicado.
	 * 
	 * @param uid
	 *            UID al que se le quiere actualizar la key.
	 * 
	 * @return boolean
	 */
	public boolean updateUID(UID uid) throws UIDDispenserException;
}
