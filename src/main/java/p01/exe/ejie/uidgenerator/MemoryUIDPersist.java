package p01.exe.ejie.uidgenerator;

/**
 * Descripción: {@link UIDPersist} en memoria.
 * 
 */
public class MemoryUIDPersist implements UIDPersist {
	/**
	 * UID que será persistido en memoria RAM
	 */
	private UID _uid;

	/**
	 * Crea un <code>UID</code> en memoria
	 * 
	 * @param uid
	 *            UID que se creará
	 * 
	 * @return boolean
	 * 
	 * @exception UIDDispenserException
	 * @see UIDPersist#createSequence(UID)
	 */
	public boolean createSequence(UID uid) throws UIDDispenserException {
		// Holds one UID whatever the sequence name; a later call replaces it. The copy shares its
		// Key objects with the argument.
		_uid = new UID(uid);
		return true;
	}

	/**
	 * Obtiene la HighKey de la última secuencia leída
	 * 
	 * @param sequenceName
	 *            Descriptor de la secuencia de la cual se desea obtener el
	 *            último valor creado.
	 * 
	 * @return Key
	 * 
	 * @exception UIDDispenserException
	 * @see UIDPersist#getHighKeyValue(String)
	 */
	public Key getHighKeyValue(String sequenceName) throws UIDDispenserException {
		if (_uid != null)
			return _uid.highKey;
		else
			return null;
	}

	/**
	 * Obtiene el UID de la secuencia demandada en modo memoria.
	 * 
	 * @param sequenceName
	 *            Clave de la secuencia a la que referirse (No se usa).
	 * 
	 * @return UID
	 * 
	 * @exception UIDDispenserException
	 * @see UIDPersist#getUID(String)
	 */
	public UID getUID(String sequenceName) throws UIDDispenserException {
		// Returns the stored instance itself, so callers change the shared state; null before
		// createSequence.
		return _uid;
	}

	/**
	 * Actualiza la última Key creada en la secuencia demandada en factoría
	 * 
	 * @param uid
	 *            UID al que se le quiere actualizar la key.
	 * 
	 * @return boolean
	 * 
	 * @exception UIDDispenserException
	 * @see UIDPersist#updateUID(UID)
	 */
	public boolean updateUID(UID uid) throws UIDDispenserException {
		// Only the high key is taken over; createSequence must have been called first.
		_uid.highKey = uid.highKey;
		return true;
	}
}
