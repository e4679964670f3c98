package p01.exe.ejie.uidgenerator;

/**
 * Descripción: Estructura de datos usada para persistir el UID de una secuencia
 * 
 */
public class UID {
	// Nombre de la secuencia
	protected String sequenceName = null;

	// Número de bytes que ocupa la clave superior
	protected int highKeyBytes = 0;

	// Número de bytes que ocupa la clave inferior
	protected int lowKeyBytes = 0;

	// Identificador de una secuencia
	protected String uniqueID = null;

	// Clave superior
	protected Key highKey = null;

	// Clave inferior
	protected Key lowKey = null;

	/**
	 * Constructor.
	 * 
	 */
	public UID() {

	}

	/**
	 * Constructor.
	 * 
	 * @param sequenceName
	 *            Clave de la secuencia
	 * @param uniqueID
	 *            Identificador único de la secuencia
	 * @param highKeyBytes
	 *            Número de bytes que ocupa la clave superior
	 * @param lowKeyBytes
	 *            Número de bytes que ocupa la clave inferior
	 * @param highKeyArg
	 *            Clave superior
	 * @param lowKeyArg
	 *            Clave inferior
	 */
	public UID(String sequenceName, String uniqueID, int highKeyBytes,
			int lowKeyBytes, Key highKeyArg, Key lowKeyArg) {
		this.sequenceName = sequenceName;
		this.uniqueID = uniqueID;
		this.highKeyBytes = highKeyBytes;
		this.lowKeyBytes = lowKeyBytes;
		this.highKey = new Key(highKeyBytes);
		this.lowKey = new Key(lowKeyBytes);
	}

	/**
	 * Constructor.
	 * 
	 * @param uid
	 *            UID desde el que se inicia
	 */
	public UID(UID uid) {
		// Shallow copy: both UIDs share the same Key objects, so incrementing a key through one is
		// seen through the other.
		this.sequenceName = uid.sequenceName;
		this.uniqueID = uid.uniqueID;
		this.highKeyBytes = uid.highKeyBytes;
		this.lowKeyBytes = uid.lowKeyBytes;
		this.highKey = uid.highKey;
		this.lowKey = uid.lowKey;
	}

	/**
	 * Devuelve el UID completo(high + low + id)
	 * 
	 * @return String
	 */
	public String toString() {
		// Same layout as UIDDispenser.getNextId: high part, low part, then uniqueID, with no
		// separator.
		return (highKey.toString() + lowKey.toString() + uniqueID);
	}

}
