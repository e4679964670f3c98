/*
 * Reads and writes component rows in Componentes and parent-child links in Subcomponentes, always
 * acting on the one Componente held in the public field componente. Each method opens its own
 * connection, runs its statements and closes everything in finally. Any SQLException from the
 * statements is rethrown with the SQL text. save() chooses insert or update by whether the held
 * component has a uid. Both load methods replace the held component and then call
 * loadDependentComponents, which, like insertDependentComponent and delete, needs componente.uid
 * already set.
 */
package p01.exe.ejie.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.uidgenerator.UIDDispenser;
import p01.exe.ejie.uidgenerator.UIDDispenserException;
import p01.exe.ejie.xmlbeans.XMLBeansSQLHelpper;

/**
 * Esta clase gestiona la persistencia de la información de un componente
 *
 */
public class ComponentePersist {
	public Componente componente;
	/**
	 * Connection properties are read once, when each instance is created, and reused for every
	 * connection it opens.
	 */
	private Properties _p01BDProperties=
		SQLHelpper.obtainConnectionProperties("p01", "p01DataBase");
private Connection _getDataSourceConnection() throws SQLException {
	new XMLBeansSQLHelpper();
	return SQLHelpper.getConnection(_p01BDProperties);
}
	private void insert() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		// ESTADO is the literal 1, so a new row always starts in state 1 whatever
		// componente.estado holds; only seven placeholders are bound below.
		String sql = "INSERT INTO Componentes ( OID,CODAPLIC,CODCOMP,URL, NOMBRE_CAS, NOMBRE_EU,CATEGORIA,ESTADO ) " +
					 "VALUES (?,?,?,?,?,?,?,1) ";
		try {
			System.out.println("Componente Persist:Inserción de nuevo componente....");
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			// The OID is stored on the component before the row is written. If executeUpdate then
			// fails, the uid is cleared again, so a later save() retries the insert.
			String oid=_obtainOID();
			componente.setUID(oid);
			statement.setString(1, oid);
			statement.setString(2, componente.getCodAplic());
			statement.setString(3, componente.getCodComp());
			statement.setString(4, componente.getUrl());
			// Names and categoria are bound as they are, nulls included, whereas update() turns
			// null names into a single space.
			statement.setString(5,componente.nombre);
			statement.setString(6,componente.nombreEU);
			statement.setString(7,componente.categoria);
			statement.executeUpdate();
			System.out.println("Creado correctamente nuevo componente");
		} catch (SQLException e) {
			e.printStackTrace();
			componente.setUID(null);
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} catch (UIDDispenserException ue) {
		    ue.printStackTrace();
			throw new SQLException(
				EjieException.composeText(ue.toString()));
		} finally {
			// An exception thrown while closing replaces any exception already on its way out of
			// the try or catch blocks.
			try {
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
    /**
     * Este método inserta un nuevo componente dependiente
     */
	public void insertDependentComponent(String childOid) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "INSERT INTO Subcomponentes (OIDPADRE,OIDHIJO) " +
		             "VALUES (?,?) ";
		try {
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			// The parent OID comes from the held component, so it must be saved or loaded first;
			// the held dependentComponents map is not updated here and only shows the new child
			// after loadDependentComponents.
			statement.setString(1, componente.uid);
			statement.setString(2, childOid);
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
    /**
     * Este método carga  un componente de la BD mediante su UID
     * En el caso de que se encuentre lo añade a sus datos miembro y carga todos sus
     * componentes dependientes.
     */
	public void load(String oid) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		String sql = "SELECT * FROM Componentes WHERE oid =  ?  ";
		try {
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, oid);
			set = statement.executeQuery();
			// If no row matches, the held component is left unchanged and no error is raised;
			// otherwise the new object goes through setData, which keeps the held uid only when
			// the row gives none.
			if (set.next()) {
				Componente componente = new Componente();
				componente.setUID(set.getString("OID"));
				componente.setCodAplic(set.getString("CodAplic"));
				componente.setCodComp(set.getString("CodComp"));
				componente.setUrl(set.getString("Url"));
				componente.setNombre(set.getString("Nombre_Cas"));
				componente.setNombreEU(set.getString("Nombre_Eu"));
				componente.setCategory(set.getString("Categoria"));
				// Estado is read as an integer and stored as its decimal text, for example 1
				// becomes "1", which update() parses back.
				componente.setEstado(Integer.toString(set.getInt("Estado")));
				System.out.println("Cargado el componente con estado="+set.getInt("Estado"));
				// Cargamos el componente en nuestras propiedades
				setData(componente);
				// cargamos los componentes dependientes.
				loadDependentComponents();
			}
		} catch (SQLException e) {
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} finally {
			try {
				if (set != null)
					set.close();
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
	/**
	 * Este método carga un componente mediante su código de aplicación y su código sin aplicarle la categoría ( por lo tanto devolverá el primero que encuentre)
	 * y carga los datos del componente en sus datos
	 */
	public boolean load(String codAplic, String codComp)
		throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		String sql =
			"SELECT * FROM Componentes "
				+ "WHERE CODAPLIC =  ?  AND CODCOMP = ? ";
		try {
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, codAplic);
			statement.setString(2, codComp);
			set = statement.executeQuery();
			// Only the first row is used and the query has no ORDER BY, so when several rows share
			// these codes, which one loads is up to the database. The held component is replaced
			// directly, not through setData. With no match it returns false and leaves the held
			// component as it was.
			if (set.next()) {
				this.componente = new Componente();
				this.componente.setUID(set.getString("OID"));
				this.componente.setCodAplic(set.getString("CodAplic"));
				this.componente.setCodComp(set.getString("CodComp"));
				this.componente.setNombre(set.getString("Nombre_Cas"));
				this.componente.setNombreEU(set.getString("Nombre_Eu"));
				this.componente.setUrl(set.getString("Url"));
				this.componente.setCategory(set.getString("Categoria"));
				System.out.println("Cargado el componente con estado="+set.getInt("Estado"));
				this.componente.setEstado(Integer.toString(set.getInt("Estado")));
				// Ahora cargamos todos los componentes ( CODAPLIC,CODCOMP ) que dependen de el
				loadDependentComponents();
				return true;
			}else  return false;
		} catch (SQLException e) {
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} finally {
			try {
				if (set != null)
					set.close();
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
	// Este metodo carga todos los componentes que tienen un padre dependiente.
	public void loadDependentComponents() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		// The join with Componentes supplies each child's CODCOMP, so link rows whose child OID
		// has no Componentes row are left out.
		String sql =
			"SELECT S.OIDHIJO, C.CODCOMP FROM SubComponentes S , Componentes C "
				+ "WHERE S.OIDPADRE =  ? "
				+ "and C.OID = S.OIDHIJO";
		try {
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			// Needs a held component with a uid set; a null componente throws NullPointerException
			// here.
			statement.setString(1, this.componente.uid);
			set = statement.executeQuery();
			// The map is not cleared first, so repeated calls add to it; equal codes overwrite, so
			// a code appears once, holding the last uid read.
			while (set.next()) {
				componente.addComponente(
					set.getString("CODCOMP"),
					set.getString("OIDHIJO"));
			}
		} catch (SQLException e) {
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} finally {
			try {
				if (set != null)
					set.close();
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
	public void save() throws SQLException {
	    System.out.println("-------------------");
	    System.out.println("Componente Persist ");
	    System.out.println("-------------------");
		// A null uid means the row has never been stored, so insert() creates it and assigns a new
		// uid; otherwise the row with that uid is updated.
		if (componente.uid == null) {
			insert();
		} else
			update();

	}
	// Guarda los datos de un objeto de componente en el objeto
	public void setData(Componente componente) {
		// Resolución del campo UID
		if (this.componente!=null && componente.uid == null &&  this.componente.uid!=null) {
			// Carries the held uid over to incoming data that has none, so a later save() updates
			// the existing row. Example: held uid "A1", incoming uid null, then incoming gets "A1"
			// and save() calls update().
			componente.uid = this.componente.uid;
		}
		this.componente = componente;
	}
	public void update() throws SQLException {
		System.out.println("Componente Persist:UPDATE");
		Connection connection = null;
		PreparedStatement statement = null;
		// Every column except OID is overwritten from the held component; OID only selects the
		// row, so a uid with no matching row changes nothing and raises no error.
		String sql =
			"UPDATE COMPONENTES "
				+ "SET CODAPLIC = ?,"
				+ "CODCOMP = ?, "
				+ "URL = ?, "
				+ "NOMBRE_CAS = ?, "
				+ "NOMBRE_EU = ?, "
				+ "CATEGORIA = ?, "
				+ "ESTADO = ? "
				+ "WHERE OID = ? ";
		try {
			connection = _getDataSourceConnection();
			statement = connection.prepareStatement(sql);
			statement.setString(1, componente.getCodAplic());
			System.out.println("Aplic:" + componente.getCodAplic());
			statement.setString(2, componente.getCodComp());
			System.out.println("Cod Comp:" + componente.getCodComp());
			// _toStr turns a null url or name into a single space; the codes and categoria are
			// bound as they are.
			statement.setString(3, _toStr(componente.getUrl()));
			System.out.println("URL:" + componente.getUrl());
			statement.setString(4,_toStr(componente.nombre));
			System.out.println("Nombre:" + componente.nombre);
			statement.setString(5,_toStr(componente.nombreEU));
			System.out.println("Nombre Eu:" + componente.nombreEU);
			statement.setString(6,componente.categoria);
			System.out.println("Categoria:" + _toStr(componente.categoria));
			System.out.println(componente.estado);
			// Null or non-numeric estado makes Integer.parseInt throw NumberFormatException, which
			// is not a SQLException, so it bypasses the catch; finally still closes the statement
			// and connection.
			statement.setInt(7,Integer.parseInt(componente.estado));
			System.out.println("Estado:" + Integer.parseInt(componente.estado));
			statement.setString(8, componente.uid);
			System.out.println(
				"Se procederá a actualizar el componente de uid="
					+ componente.uid);
			statement.executeUpdate();
			System.out.println("Componente Actualizado Correctamente.");
		} catch (SQLException e) {
		    e.printStackTrace();
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + sql + " - " + e.toString()));
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
	/**
	 * Borra los componentes hijos y después el propio componente
	 */
	public void delete() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		String deleteSql = " DELETE COMPONENTES " +
		"WHERE OID = ? ";
		String deleteChildrenSql = " DELETE COMPONENTES WHERE OID IN (SELECT OIDHIJO FROM SUBCOMPONENTES WHERE " +
		"OIDPADRE = ? )";
		try {
			connection = _getDataSourceConnection();
			// Child rows in Componentes are deleted before the parent, their OIDs found through
			// Subcomponentes; the Subcomponentes link rows themselves are not removed by either
			// statement.
			statement = connection.prepareStatement(deleteChildrenSql);
			statement.setString(1,componente.uid);
			statement.executeUpdate();
			// The first statement is closed before the variable is reused, so finally only needs
			// to close the second.
			statement.close();
			statement = connection.prepareStatement(deleteSql);
			statement.setString(1,componente.uid);
			statement.executeUpdate();
		} catch (SQLException e) {
			// The message quotes deleteSql even when the failure came from the children delete.
			throw new SQLException(
				EjieException.composeText(
					"SQL=" + deleteSql + " - " + e.toString()));
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e1) {
				throw new SQLException(
					EjieException.composeText(e1.toString()));
			}
		}
	}
	/**
	 * Función : _obtainOID
	 * Obtiene un nuevo UID
	 */
	private String _obtainOID() throws UIDDispenserException {
		try {
			// Asks the dispenser named "p01Logs" for the next id; any Throwable is printed and
			// turned into a null return instead of an exception.
			return UIDDispenser.getDispenser("p01Logs").getNextId();
		} catch (Throwable e) {
		    e.printStackTrace();
			return null;
		}
	}
    /**
     * Maps null to a single space and returns any other string unchanged, empty strings included.
     */
    private String _toStr(String s){
        if (s==null) return " ";
        else return s;
    }
}
