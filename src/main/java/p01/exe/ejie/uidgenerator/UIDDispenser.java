package p01.exe.ejie.uidgenerator;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Descripción: Dispensador de UIDs. * NOTA: - El uso de la factoria permite
 * crear mas de un dispensador con diferentes secuencias y compartirlos dentro
 * de una misma máquina virtual.
 * 
 */
public class UIDDispenser {
	/**
	 * Tabla Hash con pares Nombre_De_Secuencia/Dispensador
	 */
	private static Hashtable _dispensers = null;

	/**
	 * Estructura de datos de la secuencia gestionada por el dispensador
	 */
	private UID uid = null;

	/**
	 * <code>UIDPersist</code> usado para gestionar los UID's
	 */
	private UIDPersist uidP = null;

	/**
	 * Método privado. Crea un dispensador para el UID dado y obtiene la
	 * siguiente parte alta.
	 * 
	 * @param uid
	 *            UID con los datos del Dispenser
	 * @param uidP
	 *            Persistencia que se usará para almacenar los UIDs
	 * 
	 */
	private UIDDispenser(UID uid, UIDPersist uidP) throws UIDDispenserException {
		if (uid == null) {
			throw new UIDDispenserException("La secuencia es nula!!!");
		}

		// Building a dispenser already uses up one high value: the high key is incremented and
		// written back before any id is handed out.
		this.uidP = uidP;
		this.uid = uid;

		// Leer la alta...
		_getNextHighKey();
	}

	/**
	 * Método estático. Obtiene un Dispenser previamente creado dado su
	 * descriptor de secuencia
	 * 
	 * @param sequenceName
	 *            Nombre de la secuencia
	 * 
	 * @return UIDDispenser
	 * 
	 * @exception UIDDispenserException
	 */
	public static synchronized UIDDispenser getDispenser(String sequenceName)
			throws UIDDispenserException {
		// Throws only before the first init call; afterwards an unknown name returns null.
		if (_dispensers == null) {
			throw new UIDDispenserException("La secuencia '"
					+ sequenceName
					+ "' no se ha inicializado, es necesario llamar previamente a initDBDispenser o initMemoryDispenser");
		} else {
			return (UIDDispenser) _dispensers.get(sequenceName);
		}
	}

	/**
	 * Método estático interno. Agrega un nuevo UID mediante el UIDPersist
	 * indicado.
	 * 
	 * @param uid
	 *            UID que es persistido
	 * @param uidP
	 *            Persistencia de la que proviene el UID
	 * 
	 * @exception UIDDispenserException
	 */
	public static synchronized void putDispenser(UID uid, UIDPersist uidP)
			throws UIDDispenserException {
		if (_dispensers == null) {
			_dispensers = new Hashtable();
		}

		// An init for a name that is already registered is ignored; the first UID and persistence
		// stay in use.
		if (_dispensers.get(uid.sequenceName) == null) {
			_dispensers.put(uid.sequenceName, new UIDDispenser(uid, uidP));
		}
	}

	/**
	 * Método estático. Inicializa el UIDDispenser en memoria de factoria.
	 * 
	 * @param sequenceName
	 *            Nombre de la secuencia
	 * @param uniqueID
	 *            Valor a utilizar para cerrar el UID
	 * @param highKeyBytes
	 *            Número de bytes utilizados por la parte alta
	 * @param lowKeyBytes
	 *            Número de bytes utilizados por la parte baja
	 * 
	 * @exception UIDDispenserException
	 */
	public static synchronized void initMemoryDispenser(String sequenceName,
			String uniqueID, int highKeyBytes, int lowKeyBytes)
			throws UIDDispenserException {
		UID uid = new UID(sequenceName, uniqueID, highKeyBytes, lowKeyBytes,
				new Key(highKeyBytes), new Key(lowKeyBytes));

		UIDPersist uidP = new MemoryUIDPersist();
		// The memory store keeps a copy that shares its Key objects with uid, so both see the same
		// counters.
		uidP.createSequence(uid);

		UIDDispenser.putDispenser(uid, uidP);
	}

	/**
	 * Método estático. Inicializa el UIDDispenser en la base de datos.
	 * 
	 * @param sequenceName
	 *            Nombre de la secuencia
	 * @param ConxProps
	 *            Datos de conexion a la base de datos
	 * 
	 * @exception UIDDispenserException
	 */
	public static synchronized void initBDDispenser(String sequenceName,
			Properties ConxProps) throws UIDDispenserException {
		UIDPersist uidP = new BDUIDPersist(ConxProps);
		// The sequence row must already exist; this method never creates it.
		UID uid = uidP.getUID(sequenceName);

		if (uid != null)
			UIDDispenser.putDispenser(uid, uidP);
		else {
			throw new UIDDispenserException(
					"La secuencia '"
							+ sequenceName
							+ "' no existe en la base de datos, hay que crearla previamente insertando una linea en la tabla de secuencias");
		}
	}

	/**
	 * Devuelve el siguiente UID de la secuencia.
	 * 
	 * @return UID
	 * 
	 * @exception UIDDispenserException
	 */
	public synchronized String getNextId() throws UIDDispenserException {
		try {
			// When the low part runs out, a new high part is taken and persisted and the low part
			// restarts at zero.
			this.uid.lowKey.increment();
		} catch (MaxForKeyReachedException e) {
			// Obtener la siguiente parte alta y reiniciar la baja :)
			_getNextHighKey();
			this.uid.lowKey.setToZero();
		}

		// The id is high, low and uniqueID concatenated, the same order as UID.toString.
		return this.uid.highKey.toString() + this.uid.lowKey.toString()
				+ this.uid.uniqueID;
	}

	/**
	 * Incrementa en una unidad el HighKey del UID, además deja persistido en
	 * base de datos o factoria el nuevo key
	 * 
	 * @return boolean
	 * 
	 * @exception UIDDispenserException
	 */
	private boolean _getNextHighKey() throws UIDDispenserException {
		try {
			if (this.uid.highKey != null) {
				this.uid.highKey.increment();
			} else {
				this.uid.highKey.setToZero();
				uidP.updateUID(uid);
			}

			// A false result from the persistence is passed back; it is not turned into an
			// exception.
			if (uidP.updateUID(this.uid))
				return true;
			else
				return false;
		} catch (MaxForKeyReachedException e) {
			// Running out of high values ends the sequence; no further ids can be produced.
			throw new UIDDispenserException(
					"Se han agotado los HIGH... ponte a temblar");
		}
	}
}
