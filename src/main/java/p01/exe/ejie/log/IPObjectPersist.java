/*
 * Writes one IPObject as a row of the IPLogs table. setData stores the object, and then insert or
 * save opens a connection from the p01 database properties, binds the object's log UID, IP and
 * time, and runs a single INSERT. The two methods differ in how the row OID is made: insert draws
 * it from the p01Logs UID dispenser, while save builds it from the current time in milliseconds.
 * Each call opens and closes its own connection. SQL errors are rethrown as new SQLExceptions
 * whose text includes the statement.
 */
package p01.exe.ejie.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.uidgenerator.UIDDispenser;
import p01.exe.ejie.xmlbeans.XMLBeansSQLHelpper;

public class IPObjectPersist{

    //Propiedades de conexion con la Base de Datos
    private Properties _p01BDProperties; 

    private IPObject ipObject;

    public IPObjectPersist(){

        // Connection properties are read once here and reused by every connection this instance
        // opens.
        _p01BDProperties = p01.exe.ejie.sql.SQLHelpper.obtainConnectionProperties("p01","p01DataBase");
    }

    /**
    Obtener una conexion de DataSource indicado
    */
    private Connection _getDataSourceConnection()
    throws SQLException{

        XMLBeansSQLHelpper helpper = new XMLBeansSQLHelpper();
        // Callers close the returned connection in their finally blocks.
        return SQLHelpper.getConnection(_p01BDProperties);
    }

    public void setData( IPObject ipobject ){

        // insert and save read this object, so it must be set before either is called.
        this.ipObject = ipobject;
    }

    public void insert()
    throws p01.exe.ejie.xmlbeans.XMLBeanException,
           p01.exe.ejie.uidgenerator.UIDDispenserException,
           SQLException{

        String SQL = "INSERT INTO IPLogs ( OID,LOGOID, IP, HORA ) VALUES (?,?,?,?) ";
        Connection conn = null;
        PreparedStatement pStmt = null;

        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement(SQL);
            // The OID comes from the "p01Logs" dispenser, as for the other log rows.
            pStmt.setString ( 1, UIDDispenser.getDispenser("p01Logs").getNextId() );// OID
            // Column 2 links the row to its parent log through the IPObject's log-element UID,
            // which LogElementPersist sets just before it calls insert.
            pStmt.setString ( 2 , this.ipObject.getUidLogElement() );
            pStmt.setString( 3 , this.ipObject.getIP() );
            // The HORA column gets a java.sql.Time value, which is a time of day.
            pStmt.setTime( 4 , this.ipObject.getTime() );
            pStmt.executeUpdate();
        }
        catch (SQLException e) {
            // Only the text of the caught exception is kept, together with the SQL, so its stack
            // trace and SQL state are not carried into the new exception.
            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + SQL + " - " + e.toString()));
        }
        finally {

            try {
                // The statement is closed before the connection; an exception thrown here replaces
                // any exception already leaving the try block.
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }
    }

    public void save()
    throws SQLException{

        String SQL = "INSERT INTO IPLogs (OID,LogOID,ip,hora) VALUES (?,?,?,?) ";
        Connection conn = null;
        PreparedStatement pStmt = null;

        //Elementos dependientes iPLog

        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement(SQL);

            // For example, at millisecond 12345 the OID is "12345uid".
            pStmt.setString ( 1, "" + System.currentTimeMillis()+ "uid" );// OID
            pStmt.setString ( 2 , this.ipObject.getUidLogElement() ); // OID LogInicial
            pStmt.setString( 3 , this.ipObject.getIP() ); // la IP que accede al Componente.
            pStmt.setTime( 4 , this.ipObject.getTime() ); // la hora del acceso.
            pStmt.executeUpdate();
        }
        catch (SQLException e) {
            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + SQL + " - " + e.toString()));
        }
        finally {

            try {
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }
    }

}
