/*
 * Loads and stores LogElement records in the Logs table and their IPObject children in IPLogs.
 * setData, load or loadComponente fills the logElement field, and insert, update, save and the
 * dependent-object methods all work on that field, so one of those must run first. load fetches
 * one day's row for a component, and loadComponente sums Accesos over a date range; both then fill
 * the IP list through loadDependentIPObjects. save inserts the row when it has no UID, taking an
 * OID from the p01Logs dispenser, or otherwise updates its access count. It then writes one
 * unsaved IP object and adds an access to the parent component's log for the same day.
 */
package p01.exe.ejie.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.uidgenerator.UIDDispenser;
import p01.exe.ejie.uidgenerator.UIDDispenserException;
import p01.exe.ejie.xmlbeans.XMLBeansSQLHelpper;

public class LogElementPersist{

    //Propiedades de conexion con la Base de Datos
    private Properties _p01BDProperties; 

    private LogElement logElement;

    public LogElementPersist(){

        // Connection properties are read once and shared by every query this instance runs.
        _p01BDProperties = p01.exe.ejie.sql.SQLHelpper.obtainConnectionProperties( "p01","p01DataBase" );

    }

    /**
    Obtener una conexion de DataSource indicado
    */
    private Connection _getDataSourceConnection()
        throws SQLException{

        XMLBeansSQLHelpper helpper = new XMLBeansSQLHelpper();
        return SQLHelpper.getConnection(_p01BDProperties);
    }

    //Sustituir valores nulos por espacios en blanco
    private String _toStr( String val ){

        // Null becomes a single space rather than an empty string.
        return (val!=null) ? val : " " ;
    }

    public LogElement getLogElement(){

        return this.logElement;
    }

    public void insert()
    throws p01.exe.ejie.xmlbeans.XMLBeanException,
           p01.exe.ejie.uidgenerator.UIDDispenserException,
           SQLException{

        Connection conn = null;
        PreparedStatement pStmt = null;
        // Fecha is sent as a dd/MM/yyyy string and parsed by to_date in the database, so the
        // stored value carries only the day.
        String SQL = "INSERT INTO Logs (OID,Fecha,Accesos,ComponenteOID) VALUES (?,to_date(?,'DD/MM/YYYY'),?,?) ";

        try {

            conn = _getDataSourceConnection();
            SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
            pStmt = conn.prepareStatement ( SQL );
            // The OID is assigned to logElement before the statement executes, so
            // insertDependentIPObjects and updateDependentLogs can use it afterwards.
            String oid = _obtainOID();
            String date = formatter.format( logElement.getFechaInicio() );
            logElement.setUID( oid );
            pStmt.setString ( 1 , oid );// OID
            pStmt.setString ( 2 , date ); // Fecha
            // A new row always starts at 1 access, whatever the accesos count held in logElement.
            pStmt.setInt ( 3 , 1 );// Accesos
            // componente must be set; if it is null, a NullPointerException is thrown here.
            pStmt.setString ( 4 , this.logElement.componente.getUID() );// UID del Componente
            pStmt.executeUpdate();
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + SQL + " - " + e.toString()));
        }
        finally {

            try {
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                e.printStackTrace();
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }
    }

    public void insertDependentIPObjects()
    throws p01.exe.ejie.xmlbeans.XMLBeanException,
           p01.exe.ejie.uidgenerator.UIDDispenserException,
           SQLException{

        IPObject objeto = null;

        // Only the first IPObject with a null UID is picked, and the loop stops there; any later
        // ones stay unwritten by this call.
        for ( int i = 0 ; i < this.logElement.ipObjectList.size() ; i++ ){

            if ( ((IPObject)this.logElement.ipObjectList.get(i)).getUID() == null ){

                objeto = (IPObject)this.logElement.ipObjectList.get(i);
                break;

            }//end If

        }//end For

        if ( objeto != null ){

            IPObjectPersist ipObjectPersist = new IPObjectPersist();
            // The parent log's UID is copied in just before writing, so it reflects any UID that
            // insert has just assigned.
            objeto.setUidLogElement( this.getLogElement().getUID() );

            ipObjectPersist.setData( objeto );
            // IPObjectPersist.insert is used, not save, so the row OID comes from the p01Logs
            // dispenser.
            ipObjectPersist.insert();

        }//end If

    }

    //Obtener un Log elemento de Base de Datos
    //Recibir como parámetros el Componente y la fecha.
    public boolean load( Componente comp ,  java.util.Date fecha ) throws SQLException{

        //Resultado de la consulta de Logs
        ResultSet rSet = null;
        // Dates here are formatted month first, unlike the dd/MM/yyyy used by insert and
        // updateDependentLogs, to match the MM/DD/YYYY mask in the query.
        DateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");

        //Cadena para la Consulta a la Base de Datos
        String selectSQL = "Select * from " +
                           "Logs where ComponenteOID = ? " +
                           "AND FECHA = " +
                           "TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')";

        Connection conn = null;
        PreparedStatement pStmt = null;

        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement( selectSQL );
            pStmt.setString( 1 , comp.getUID() );
            pStmt.setString( 2 , dateFormat2.format(fecha) );
            rSet = pStmt.executeQuery();

            // Only the first matching row is used; if none matches, logElement keeps its previous
            // value and the method returns false.
            if ( rSet.next() ){

                this.logElement = new LogElement();

                this.logElement.setUID ( rSet.getString("OID") );
                this.logElement.setFechaInicio ( rSet.getDate("Fecha") );
                this.logElement.setAccesos ( rSet.getInt("Accesos") );
                this.logElement.setComponente( comp );

                // This runs after setUID so that the IP query uses the OID just loaded; it opens
                // its own connection while this one is still open.
                this.loadDependentIPObjects();

                return true;
            }

        }//end of Try
        catch (SQLException e){

            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + selectSQL + " - " + e.toString()));
        }//end of Catch
        finally {

            try {
                if (rSet!=null) rSet.close();
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }//end of Finally

        // Reached only when no Logs row matched the component and date.
        return false;

    }

    public boolean loadComponente(Componente comp ,
                                  java.util.Date fecha ,
                                  java.util.Date fechaFin )throws SQLException{

        //Resultado de la consulta de Logs
        ResultSet rSet = null;
        DateFormat dateFormat2 = new SimpleDateFormat ("MM/dd/yyyy");

        //Cadena para la Consulta a la Base de Datos
        String selectSQL = "Select Sum(Accesos) from " +
                           "Logs where ComponenteOID = ? " +
                           "AND FECHA >= " +
                           "TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
                           "AND FECHA <= " +
                           "TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" ;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement( selectSQL );
            pStmt.setString( 1 , comp.getUID() );
            pStmt.setString( 2 , dateFormat2.format( fecha ) );
            pStmt.setString( 3 , dateFormat2.format( fechaFin ) );
            rSet = pStmt.executeQuery();

            if ( rSet.next() ){

                // The element takes the requested range dates rather than values from the
                // database, and it gets no UID.
                this.logElement = new LogElement();

                this.logElement.setFechaInicio ( fecha );
                this.logElement.setFechaFin ( fechaFin );
                this.logElement.setAccesos ( rSet.getInt(1) );
                this.logElement.setComponente( comp );

                this.loadDependentIPObjects();

                return true;

            }//end If

        } //End Try
        catch (SQLException e){

            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + selectSQL + " - " + e.toString()));
        }
        finally {

            try{
                if (rSet!=null) rSet.close();
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }//end of Finally

        return false;

    }

    public void loadDependentIPObjects()
    throws SQLException{

            String LogOID = this.logElement.getUID();
	    // Each IPLogs row for this log's UID is appended through setIPObject, so calling this
	    // twice duplicates the list entries.
	    String selectSQL = "Select * from " +
                           "IPLogs where LogOID = ?";

        Connection conn = null;
        PreparedStatement sStmt = null;
        ResultSet rSet = null;
        String ip , oid;
        Time tiempo;

        try {

            conn = _getDataSourceConnection();
            sStmt = conn.prepareStatement ( selectSQL );
            sStmt.setString( 1 , LogOID );
            rSet = sStmt.executeQuery();

            while ( rSet.next() ){

                oid = rSet.getString ( "oid" );
                ip = rSet.getString( "ip" );
                tiempo = rSet.getTime( "hora" );

                // The row OID is passed as the first argument; setIPObject adds this log's UID
                // when it builds the IPObject.
                this.logElement.setIPObject ( oid , ip , tiempo );

            }
        }//end of Try
        catch ( SQLException e ){

            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText( "SQL=" + selectSQL + " - " + e.toString()));
        }//end of Catch
        finally{

            try {
                if (rSet!=null) rSet.close();
                if (sStmt!=null) sStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e){

                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }//end of Finally

    }

    public void save()
    throws p01.exe.ejie.xmlbeans.XMLBeanException,
           p01.exe.ejie.uidgenerator.UIDDispenserException,
           SQLException{

        // A null UID marks an element that is not yet in the database; load sets the UID from the
        // row, and insert assigns a new one.
        if ( this.logElement.getUID() == null ){

            System.out.println( "El oid es nulo , luego es un objeto inexistente en la BD.");
            this.insert();

        }
        else{

            System.out.println( "Es un objeto existente en la base de datos que hay que actualizar.");
            // update writes the in-memory accesos count unchanged, so any increment must be made
            // on the LogElement before save.
            this.update();

        }//end If

        System.out.println( "Insert/UPDATE" );
        System.out.println( "UID del LOG=" + this.getLogElement().getUID() );

        //Insertar los elementos dependientes del LogElement
        this.insertDependentIPObjects();

        System.out.println( "Incrementar los accesos del Componente" +
                            		" en caso de que se trate de un SubComponente." );

        // Every save, whether it inserted or updated, adds one access to the parent component's
        // log for the same day, if the component has a parent.
        this.updateDependentLogs();

    }

    public void setData( LogElement obj ){

        this.logElement = obj;
    }

    public void update()
    throws p01.exe.ejie.xmlbeans.XMLBeanException,
           p01.exe.ejie.uidgenerator.UIDDispenserException,
           SQLException{

        System.out.println( "Update" );

        Connection conn = null;
        PreparedStatement pStmt = null;
        // Only ACCESOS changes; the Fecha and ComponenteOID of an existing row are left as they
        // are.
        String SQLUpdate = "UPDATE LOGS SET ACCESOS = ? WHERE OID = ? ";

        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement ( SQLUpdate );

            System.out.println( "this.logElement.getAccesos()=" + this.logElement.getAccesos() );
            System.out.println( "this.logElement.getUID()=" + this.logElement.getUID() );

            pStmt.setInt( 1 , this.logElement.getAccesos() );
            pStmt.setString( 2 , this.logElement.getUID() );

            pStmt.executeUpdate();
        }
        catch (Throwable e) {

            // Any Throwable, including a NullPointerException from an unset logElement, is turned
            // into an SQLException.
            e.printStackTrace();

            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + SQLUpdate + " - " + e.toString()));
        }
        finally {

            try {
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {

                e.printStackTrace();
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }
    }

    //Obtener el OID padre de un Subcomponente (Si este existe)
    private String _getOIDPadre( String codHijo )
            throws p01.exe.ejie.xmlbeans.XMLBeanException,
                   UIDDispenserException,
                   SQLException{

        // Only the first parent returned is used, so a child listed under several parents is
        // counted against just one of them.
        String SQL = "SELECT S.OIDPADRE FROM SUBCOMPONENTES S WHERE S.OIDHIJO = ?  ";
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rSet = null;

        try {

            conn = _getDataSourceConnection();
            pStmt = conn.prepareStatement ( SQL );
            pStmt.setString( 1 , codHijo );
            rSet = pStmt.executeQuery();

            if ( rSet.next() ){

                System.out.println ( "El C\u00f3digo de Componente:" );
                String codPadre = rSet.getString( "OIDPADRE" );
                System.out.println ( "Cod Comp=" + codPadre );
                return codPadre;
            }
        }
        catch (SQLException e) {
            throw new SQLException(p01.exe.ejie.exceptions
                    .EjieException.composeText("SQL=" + SQL + " - " + e.toString()));
        }
        finally {

            try {
                if (rSet!=null) rSet.close();
                if (pStmt!=null) pStmt.close();
                if (conn!=null) conn.close();
            }
            catch (SQLException e) {
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
        }

        // Null means the component has no parent, and updateDependentLogs then does nothing.
        return null;

    }

    //Actualizar los Logs dependientes
    public void updateDependentLogs()

      throws p01.exe.ejie.xmlbeans.XMLBeanException,
                   UIDDispenserException,
                   SQLException{

        //Consultar el Padre del Componente
        System.out.println( " ====================== " );
        System.out.println( " UPDATE DEPENDENT LOGS  " );
        System.out.println( " ====================== " );

        //OID del componente padre.
        String oidPadre;
        // componente must be set; _getOIDPadre opens and closes its own connection before the one
        // below is opened.
        oidPadre = this._getOIDPadre( this.logElement.componente.getUID() );

        if ( oidPadre != null ){

            //Si hay un componente padre
            //1. Buscar si hay un Log del componente padre con la misma fecha
            String selectSQL = "SELECT OID " +
                               " FROM LOGS WHERE COMPONENTEOID = ? " +
                               "AND FECHA = TO_Date(? , 'dd/MM/YYYY HH:MI:SS AM')" ;

            //2. Existe el Padre Actualizar los accesos.
            String updateSQL = "UPDATE LOGS SET ACCESOS = ACCESOS + 1 WHERE  OID = ?";
            //3. No existe el Padre Insertar un Log para el componente padre correspondiente.
            String insertSQL = "INSERT INTO Logs " +
                               "(OID,Fecha,Accesos,ComponenteOID) " +
                               "VALUES (?,to_date(?,'dd/MM/YYYY'),?,?) ";

            // The date is formatted day first to match the masks in selectSQL and insertSQL.
            SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
            Connection conn = null;
            PreparedStatement pStmt = null;
            ResultSet rSet = null;

            try {
                conn = _getDataSourceConnection();
                pStmt = conn.prepareStatement ( selectSQL );
                pStmt.setString( 1 , oidPadre ); // OID Padre
                pStmt.setString( 2 , formatter.format( this.logElement.getFechaInicio() ) );
                rSet = pStmt.executeQuery();

                // Only the first parent log found for that day is incremented.
                if ( rSet.next() ){

                    System.out.println( "El Log para el Componente Padre Existe" );
                    // rSet stays open, and the next line reads the parent log's OID from it after
                    // the update statement is prepared.
                    pStmt = conn.prepareStatement ( updateSQL );
                    pStmt.setString ( 1 , rSet.getString("OID") ); // OID del Log padre
                    pStmt.executeUpdate();
                }
                else{

                    pStmt = conn.prepareStatement ( insertSQL );
                    // A new parent log starts at 1 access and gets its OID from the same p01Logs
                    // dispenser that insert uses.
                    pStmt.setString ( 1 , _obtainOID() );// OID del nuevo Log
                    pStmt.setString ( 2 , formatter.format( this.logElement.getFechaInicio() ) ); // Fecha
                    pStmt.setInt ( 3 , 1 );// Accesos
                    pStmt.setString ( 4 , oidPadre );// UID del Componente
                    pStmt.executeUpdate();
                }
            }
            catch (SQLException e){

                e.printStackTrace();
                throw new SQLException(p01.exe.ejie.exceptions
                        .EjieException.composeText(e.toString()));
            }
            finally{

                try{
                    if (rSet!=null) rSet.close();
                    if (pStmt!=null) pStmt.close();
                    if (conn!=null) conn.close();
                }
                catch (SQLException e){
                    throw new SQLException(p01.exe.ejie.exceptions
                            .EjieException.composeText(e.toString()));
                }
            }//end of Finally
        }//end If

    }//end updateDependentLogs

    private String _obtainOID()
    throws UIDDispenserException {

        // All Logs OIDs in this class come from this named dispenser, which IPObjectPersist.insert
        // also uses for IPLogs rows.
        UIDDispenser dispenser = UIDDispenser.getDispenser( "p01Logs");
        return dispenser.getNextId();
    }
}//End of the Class
