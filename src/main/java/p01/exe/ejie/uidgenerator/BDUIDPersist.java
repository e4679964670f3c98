package p01.exe.ejie.uidgenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.sql.SQLHelpper;

/**
 * BDUIDPersist.java, {@link UIDPersist} que gestiona el mantenimiento y
 * creación de UID persistidos en base de datos.
 * Tabla uids: Secuencia, parte alta actual, tamaño de High, tamaño de Low e
 * Identificador. Cada secuencia es equivalente a una clave primaria.
 * uidHigh: contiene la parte alta de la clave en modo string
 * uniqueID: identificador de la secuencia para diferenciarla de otras generadas
 * en otros puntos.
 *  
 * Create table uids
 * (
 * sequenceName   	varchar(30) 	NOT NULL,
 * uidHigh          varchar(30)		default NULL,
 * highBytes      	numeric(3,0)	NOT NULL,
 * lowBytes         numeric(3,0)	NOT NULL,
 * uniqueID			varchar(100)	NOT NULL
 * ) 
 * ;
 */
public class BDUIDPersist implements UIDPersist {
	/**
	 * Datos de conexión a la base de datos
	 */
	private Properties _bdConxProps;

	/**
	 * Nombre de la tabla uids
	 */
	protected static final String uidsTable = "uids";

	/**
	 * Nombre de la columna de HighKey
	 */
	protected static final String highKeyColumn = "uidHigh";

	/**
	 * Nombre de la columna de HighKeyBytes
	 */
	protected static final String highKeyBytesColumn = "highBytes";

	/**
	 * Nombre de la columna de lowKeyBytes
	 */
	protected static final String lowKeyBytesColumn = "lowBytes";

	/**
	 * Nombre de la columna de UniqueId
	 */
	protected static final String uniqueIDColumn = "uniqueID";

	/**
	 * Nombre de la columna de SequenceName
	 */
	protected static final String sequenceNameColumn = "sequenceName";

	/**
	 * Constructor.
	 * 
	 */
	public BDUIDPersist() {

	}

	/**
	 * Constructor.
	 * 
	 * @param properties
	 *            Datos de conexion a la base de datos
	 */
	public BDUIDPersist(Properties properties) {
		// With null properties, the connection data is looked up for p01 / uidGenerator on the
		// first connection and then kept.
		_bdConxProps = properties;
	}

	/**
	 * Añade un nuevo <code>UID</code> en la base de datos.
	 * 
	 * @param uid
	 *            Parámetros de la secuencia a añadir.
	 * 
	 * @return boolean
	 * 
	 * @exception UIDDispenserException
	 * 
	 * SQLException <br>
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Code Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Code Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Code Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	public boolean createSequence(UID uid) throws UIDDispenserException {
		// Every SQLException is rethrown as a UIDDispenserException built from the exception text
		// only; the other public methods do the same.
		boolean result = false;
		try {
			result = _createSequence(uid);
		} catch (SQLException sqlEx) {
			throw new UIDDispenserException(sqlEx.toString());
		}
		return result;
	}

	/**
	 * Obtiene el último Key creado en base de datos.
	 * 
	 * @param sequenceName
	 *            Descriptor de la secuencia de la cual se desea obtener el
	 *            último valor creado.
	 * 
	 * @return Key
	 * 
	 * @exception UIDDispenserException
	 * 
	 * SQLException <br>
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Code Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Code Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Code Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	public Key getHighKeyValue(String sequenceName) throws UIDDispenserException {
		// Null when no row matches sequenceName.
		Key value = null;

		try {
			value = _getHighKeyValue(sequenceName);
		} catch (SQLException sqlEx) {
			throw new UIDDispenserException(sqlEx.toString());
		}
		return value;
	}

	/**
	 * Obtiene un UID de la BD dada la secuencia a la que pertenece.
	 * 
	 * @param sequenceName
	 *            Clave de la secuencia a la que referirse.
	 * 
	 * @return UID
	 * 
	 * @exception UIDDispenserException
	 * 
	 * SQLException <br>
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Code Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Code Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Code Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 */
	public UID getUID(String sequenceName) throws UIDDispenserException {
		// Null when the sequence row does not exist; initBDDispenser relies on this to report a
		// missing sequence.
		UID uid = null;

		try {
			uid = _getUID(sequenceName);
		} catch (SQLException sqlEx) {
			throw new UIDDispenserException(sqlEx.toString());
		}
		return uid;
	}

	/**
	 * Actualiza la última Key creada en base de datos. Se usa para llevar una
	 * relación de todos los high creados.
	 * 
	 * @param uid
	 *            UID al que se le quiere actualizar la key.
	 * 
	 * @return boolean
	 * 
	 * @exception UIDDispenserException
	 * 
	 * SQLException <br>
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	public boolean updateUID(UID uid) throws UIDDispenserException {
		// False when the UPDATE touched no row or more than one.
		boolean result = false;

		try {
			result = _updateUID(uid);
		} catch (SQLException sqlEx) {
			throw new UIDDispenserException(sqlEx.toString());
		}
		return result;
	}

	/**
	 * Obtiene el UID de la secuencia demandada sobre las tablas de la base de
	 * datos.
	 * 
	 * @param sequenceName
	 *            Descriptor de la secuencia a leer.
	 * 
	 * @return UID
	 * 
	 * @exception SQLException
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Code Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Code Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Code Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	private UID _getUID(String sequenceName) throws SQLException {
		// Each call opens its own connection, and the finally block closes result set, statement
		// and connection in that order, also when an exception is thrown.
		Connection connection = null;
		PreparedStatement autoError = null;
		ResultSet results = null;

		try {
			connection = _getConnection();
			autoError = null;

			autoError = connection.prepareStatement("SELECT * FROM "
					+ uidsTable + " " + "WHERE " + sequenceNameColumn + "= ?");
			autoError.setString(1, sequenceName);
			results = autoError.executeQuery();
			// Only the first matching row is read, so sequenceName is expected to identify a
			// single row.
			if (results.next()) {
				UID uid = new UID();

				uid.sequenceName = sequenceName;
				uid.lowKeyBytes = results.getInt(lowKeyBytesColumn);
				uid.highKeyBytes = results.getInt(highKeyBytesColumn);
				uid.uniqueID = results.getString(uniqueIDColumn);
				String key = results.getString(highKeyColumn);

				// A NULL uidHigh column gives a new key built from highKeyBytes; otherwise the key
				// is rebuilt from the stored string that _createSequence and _updateUID write.
				if (key != null)
					uid.highKey = new Key(key);
				else
					uid.highKey = new Key(uid.highKeyBytes);
				// The low part is never stored, so every load starts a new low key; UIDDispenser
				// then moves to the next high value before handing out ids, which keeps ids from
				// repeating across loads.
				uid.lowKey = new Key(uid.lowKeyBytes);
				return uid;
			}
			return null;

		} finally {
			if (results != null)
				results.close();
			if (autoError != null)
				autoError.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Obtiene el última Key creada de la secuencia demandada.
	 * 
	 * @param sequenceName
	 *            Descriptor de la secuencia a leer.
	 * 
	 * @return Key
	 * 
	 * @exception SQLException
	 * 
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Code Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Code Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Code Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 */
	private Key _getHighKeyValue(String sequenceName) throws SQLException {
		// A null name is rejected before any connection is opened.
		if (sequenceName == null)
			throw new IllegalArgumentException(EjieException
					.composeText("Descriptor de secuencia no valido"));

		Connection connection = null;
		PreparedStatement autoError = null;
		ResultSet results = null;

		try {
			connection = _getConnection();
			autoError = null;

			autoError = connection.prepareStatement("SELECT " + highKeyColumn
					+ " " + "FROM " + uidsTable + " " + "WHERE "
					+ sequenceNameColumn + "= ?");
			autoError.setString(1, sequenceName);
			results = autoError.executeQuery();
			// Null when no row matches sequenceName.
			if (results.next())
				return new Key(results.getString(highKeyColumn));
			return null;
		} finally {
			if (results != null)
				results.close();
			if (autoError != null)
				autoError.close();
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Crea una nueva secuencia cuyos datos están contenidos en <code>uid</code>
	 * 
	 * @param uid
	 *            Parámetros de la secuencia a añadir.
	 * 
	 * @return boolean
	 * 
	 * @exception SQLException
	 * 
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	private boolean _createSequence(UID uid) throws SQLException {
		// A null uid is rejected before any connection is opened.
		if (uid == null)
			throw new IllegalArgumentException(EjieException
					.composeText("Descriptor de uid no valido"));

		java.sql.Connection connection = null;
		PreparedStatement jdbcStatement = null;

		try {
			connection = _getConnection();
			jdbcStatement = null;
			// The column list fixes the placeholder order bound below: name, high key, high size,
			// low size, uniqueID.
			String preparedInsertSQL = "INSERT INTO " + uidsTable + "("
					+ sequenceNameColumn + "," + highKeyColumn + ","
					+ highKeyBytesColumn + "," + lowKeyBytesColumn + ","
					+ uniqueIDColumn + ") " + "VALUES (?,?,?,?,?)";
			jdbcStatement = connection.prepareStatement(preparedInsertSQL);

			if (jdbcStatement != null)
				jdbcStatement.close();

			jdbcStatement = connection.prepareStatement(preparedInsertSQL);
			jdbcStatement.setString(1, uid.sequenceName);
			// highKey must be set; it is stored in its string form, which _getUID reads back.
			jdbcStatement.setString(2, uid.highKey.toString());
			jdbcStatement.setInt(3, uid.highKeyBytes);
			jdbcStatement.setInt(4, uid.lowKeyBytes);
			jdbcStatement.setString(5, uid.uniqueID);

			// True only when exactly one row was inserted.
			if (jdbcStatement.executeUpdate() == 1)
				return true;
			return false;
		} finally {
			if (jdbcStatement != null)
				jdbcStatement.close();

			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Actualiza la última Key creada en base de datos. Se usa para llevar una
	 * relación de todos los high creados.
	 * 
	 * @param uid
	 *            UID al que se le quiere actualizar la key.
	 * 
	 * @return boolean
	 * 
	 * @exception SQLException
	 * 
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 * 
	 */
	private boolean _updateUID(UID uid) throws SQLException {
		java.sql.Connection connection = null;
		PreparedStatement jdbcStatement = null;

		try {
			connection = _getConnection();

			// Only uidHigh is written; the byte sizes and uniqueID keep the values they were
			// created with.
			String preparedUpdateSQL = "UPDATE " + uidsTable + " " + "SET "
					+ highKeyColumn + " = ? " + "WHERE " + sequenceNameColumn
					+ " = ?";

			jdbcStatement = connection.prepareStatement(preparedUpdateSQL);
			if (jdbcStatement != null)
				jdbcStatement.close();

			jdbcStatement = connection.prepareStatement(preparedUpdateSQL);
			// Placeholder 1 is the new high value, placeholder 2 the sequence row to match.
			jdbcStatement.setString(1, uid.highKey.toString());
			jdbcStatement.setString(2, uid.sequenceName);

			// A missing sequence updates zero rows and gives false, not an exception.
			if (jdbcStatement.executeUpdate() == 1)
				return true;
			return false;
		} finally {
			if (jdbcStatement != null)
				jdbcStatement.close();

			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Obtiene una <code>Connection</code> con la base de datos.
	 * 
	 * @return Connection
	 * 
	 * @exception SQLException
	 * 
	 * SQLCode Red 001 Fallo de Conexión con la BD <br>
	 * SQLCode Data Tabla Desplegada incorrectamente en esquema <br>
	 * SQLCode Data Columna Desplegada incorretamente en esquema <br>
	 * SQLCode Data Valores inadecuados en Query <br>
	 * SQLCode Code Sentencia sintácticamente incorrecta <br>
	 * SQLCode Code Interbloqueo <br>
	 * SQLCode Code Lock Time Out - transacción abortada <br>
	 * SQLCode Code Problema SQL desconocido (revisar documentacion específica de
	 * BBDD)
	 */
	private Connection _getConnection() throws SQLException {
		Connection connection = null;

		// The looked-up properties are kept in the field, so later calls skip the lookup.
		if (_bdConxProps == null)
			_bdConxProps = SQLHelpper.obtainConnectionProperties(
					"p01", "uidGenerator");

		// Still null means the lookup found no connection data for the uidGenerator entry.
		if (_bdConxProps == null)
			throw new SQLException(
					EjieException
							.composeText("No se ha definido la conexion a la base de datos de p01 en el fichero de propiedades de la aplicacion p01"));

		// A null connection is turned into an SQLException, so callers handle a single failure
		// type.
		if ((connection = SQLHelpper.getConnection(_bdConxProps)) == null)
			throw new SQLException(
					EjieException
							.composeText("No se ha podido obtener una conexión a la base de datos de generacion de uids"));

		return connection;
	}
}
