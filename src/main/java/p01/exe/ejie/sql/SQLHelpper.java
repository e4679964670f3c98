/*
 * Wraps JDBC access for Oracle databases in one helper. It opens connections from configuration
 * properties, runs parameterised statements and queries that return rows as lists of column-name
 * maps, reads sequences, and reads or overwrites CLOB and BLOB columns. An instance either holds a
 * bound connection in _conx, supplied to the constructor or opened by obtainConnection or
 * beginTransaction, or, while _conx is null, opens a fresh connection from _conxProps for each
 * call and closes it in that call's finally block. Every call reuses a bound connection, which is
 * closed only by commit, endTransaction, rollBackTransaction, releaseConnection or finalice, so
 * beginTransaction must come before the statements it groups and one of those must follow them.
 * Static getConnection turns a property set into a connection through a JNDI DataSource or a JDBC
 * driver, and StatementWrapper collects typed parameters that are bound when the statement is
 * prepared.
 */
package p01.exe.ejie.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

import weblogic.jdbc.common.OracleCallableStatement;
import weblogic.jdbc20.common.OracleBlob;
import weblogic.jdbc20.common.OracleClob;


public class SQLHelpper {


    /**
     * Connection configuration read by getConnection(Properties): keys class and uri, and
     * optionally user, password and server. It is used only while _conx is null, or when
     * obtainConnection binds a new connection.
     */
    protected Properties _conxProps;
    /**
     * The bound connection. When it is non-null, every method uses it instead of opening one and
     * leaves it open; releaseConnection closes it and resets it to null.
     */
    protected Connection _conx= null;


    /**
     * Leaves both fields null, so setConnectionProperties must be called before any database
     * method. Otherwise obtainConnection fails with SQLException and the other methods fail with
     * IllegalArgumentException from getConnection.
     */
    public SQLHelpper() {};


    /**
     * Per-call mode: each data method opens its own connection from these properties and closes it
     * before returning.
     */
    public SQLHelpper(Properties conxProps) {
        _conxProps= conxProps;
    }



    /**
     * Binds an existing connection for every later call. releaseConnection and the commit and
     * rollback methods close it, so the helper takes over its closing.
     */
    public SQLHelpper(Connection conx) {
        _conx= conx;
    }



    /**
     * Closes any bound connection; it is an ordinary method that does not override
     * Object.finalize, so it runs only when called.
     */
    public void finalice() {
        releaseConnection ();
    }








    /**
     * Replacing the properties does not touch a connection already bound in _conx, which keeps
     * being used until it is released.
     */
    public void setConnectionProperties (Properties conxProps) {
        _conxProps= conxProps;
    }







    public Properties getConnectionProperties () {
        return _conxProps;
    }







    /**
     * Binds a connection through obtainConnection and switches off auto-commit, so every later
     * call on this instance shares one transaction until endTransaction, commit or
     * rollBackTransaction.
     */
    public void beginTransaction() throws SQLException {
        obtainConnection().setAutoCommit(false);
    }







    /**
     * Commits and closes the bound connection; with nothing bound it only logs the release.
     */
    public void endTransaction() throws SQLException {
        if (_conx != null)
           _conx.commit();
        releaseConnection ();
    }








    /**
     * Undoes the bound connection's uncommitted work and closes it; _conx is null afterwards, so
     * the next call goes back to per-call connections.
     */
    public void rollBackTransaction() throws SQLException {
        if (_conx != null)
           _conx.rollback();
	    releaseConnection ();
    }





    /**
     * Same effect as endTransaction: the connection is closed after committing, so a following
     * call cannot continue the same transaction.
     */
    public void commit() throws SQLException {
        if (_conx != null)
           _conx.commit();
        releaseConnection ();
    }









    /**
     * StatementWrapper is an inner class, so it has to be created through an instance; no
     * connection is opened here.
     */
    public StatementWrapper createStatement(String sql) {
        return new StatementWrapper(sql);
    }











    /**
     * Prepares the wrapper's SQL with its recorded parameters and executes it once, discarding any
     * update count or result. On a bound connection under beginTransaction the change stays
     * pending until endTransaction or commit.
     */
    public void executeStatement(StatementWrapper wrapper) throws SQLException {
        if (wrapper == null)
            throw new IllegalArgumentException(EjieException.composeText("Error en los parametros: null"));
        if (wrapper.sql == null)
            throw new IllegalArgumentException(EjieException.composeText("Error en los parametros: null"));

        Connection conx= null;
        PreparedStatement stmt = null;

        try {
            // Pattern shared by every data method: reuse the bound connection, or else open one
            // that this call owns and must close.
            conx= (_conx == null) ? getConnection(_conxProps) : _conx;

            stmt = wrapper.getPreparedStatement(conx);

            stmt.execute();
        }
        finally {
            if (stmt != null)
                stmt.close();
            // Only a connection opened by this call is closed; the bound one has to survive for
            // later calls.
            if (_conx == null && conx != null)
                closeConnection(conx);
        }
    }










    /**
     * Returns one map per row, or null rather than an empty list when the query yields no rows.
     * SQLExceptions from execution propagate unchanged, unlike getRows(String), which prefixes the
     * SQL text.
     */
    public List getRows(StatementWrapper wrapper) throws SQLException {
        List list = null;
        Connection conx= null;
        PreparedStatement stmt = null;
        ResultSet rst = null;

        if (wrapper == null)
            throw new SQLException("La sentencia SQL no puede ser nula");

        try {
            conx= (_conx == null) ? getConnection(_conxProps) : _conx;

            stmt = wrapper.getPreparedStatement(conx);

            stmt.executeQuery();
            rst = stmt.getResultSet();

            list= _loadRows(rst);
        }
        finally {
            try {
                if (rst != null) rst.close();
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                // Throwing from finally replaces any exception already propagating from the try
                // block, so a close failure hides the original error.
                throw new SQLException(EjieException.composeText(e.toString()));
            }
        }
        return list;
    }








    /**
     * Runs literal SQL with no bind parameters. Any SQLException during preparation, execution or
     * row loading is rethrown with the message 'SQL=<sql> - <original message>'.
     */
    public List getRows(String sql) throws SQLException {
        List list= null;

        Connection conx= null;
        PreparedStatement stmt= null;
        ResultSet rst= null;

        if (sql == null)
            throw new SQLException(EjieException.composeText("La sentencia SQL no puede ser nula"));

        try {
            conx= (_conx == null) ? getConnection(_conxProps) : _conx;

            stmt= conx.prepareStatement(sql);
            stmt.executeQuery();
            rst= stmt.getResultSet();
            list= _loadRows(rst);
        }
        catch (SQLException ex) {
            throw new SQLException(EjieException.composeText("SQL=" + sql + " - " + ex.toString()));
        }
        finally {
            try {
                if (rst != null) rst.close();
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText(e.toString()));
            }
        }
        return list;
    }











    /**
     * Copies the whole result set into memory. Each row becomes a HashMap from the column name
     * reported by the metadata to that column's getString value, so numbers and dates arrive as
     * text and SQL NULLs as null values. For SELECT ID, NAME returning (1,'a') and (2,'b') the
     * list is [{ID="1",NAME="a"},{ID="2",NAME="b"}]. Columns that share a name collapse to the
     * last one.
     */
    private List _loadRows(ResultSet rst) throws SQLException {
        Map row;
        List rows= null;

        // The first next() both tests for emptiness and positions on row one, which is why a
        // do-while follows; an empty or null result leaves rows null.
        if (rst != null && rst.next()) {
            rows= new ArrayList();
            do {
                row= new HashMap();
                for (int i=1; i<= rst.getMetaData().getColumnCount(); i++) {
                    row.put (rst.getMetaData().getColumnName(i), rst.getString(i));
                }
                rows.add(row);
            }
            while(rst.next());
        }
        return rows;
    }













    /**
     * Builds DDL by splicing the name and start value into the text, because identifiers cannot be
     * bind parameters; with S_A and 100 the statement is 'CREATE SEQUENCE S_A START WITH 100'. It
     * returns JDBC execute()'s flag, which is true only when a result set is produced, so a
     * successful CREATE yields false.
     */
    public boolean createNewSequence(String sequenceName, long firstNumer, int cacheSize) throws SQLException {
        Connection conx= null;
        PreparedStatement stmt= null;
        String sql= null;

        try {
            sql = "CREATE SEQUENCE " + sequenceName + " "
                    + "START WITH " + firstNumer;

            conx= (_conx == null) ? getConnection(_conxProps) : _conx;
            stmt= conx.prepareStatement(sql);
            return stmt.execute();
        }
        catch (SQLException ex) {
            throw new SQLException(EjieException.composeText("SQL=" + sql + " - " + ex.toString()));
        }
        finally {
            try {
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText( e.toString()) );
            }
        }
    }








    /**
     * Each call consumes one value. For the name S_A it runs 'SELECT S_A.nextVal FROM DUAL'
     * against Oracle's one-row table and returns the single long.
     */
    public long getSequenceNextValue(String sequenceName) throws SQLException {
        long sequenceValue= 0;
        Connection conx= null;
        PreparedStatement stmt= null;
        ResultSet rst= null;
        String sql= null;


        if (sequenceName == null)
            throw new SQLException(EjieException.composeText("El nombre de la secuencia no puede ser nulo"));

        try {
            sql = "SELECT "+ sequenceName + ".nextVal FROM DUAL";

            conx= (_conx == null) ? getConnection(_conxProps) : _conx;
            stmt= conx.prepareStatement(sql);
            stmt.executeQuery();
            rst= stmt.getResultSet();

            // A missing row raises an SQLException that the catch below wraps again, so the
            // message carries both the SQL prefix and this text.
            if(rst.next())
                sequenceValue= rst.getLong(1);
            else
                throw new SQLException(EjieException.composeText("No se ha podido obtener un valor de la secuencia " + sequenceName));
        }
        catch (SQLException ex) {
            throw new SQLException(EjieException.composeText("SQL=" + sql + " - " + ex.toString()));
        }
        finally {
            try {
                if (rst != null) rst.close();
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText( e.toString()) );
            }
        }
        return sequenceValue;
    }








    /**
     * Opens or reuses a connection but runs no query. The returned CLOBWriter receives the table,
     * the column, a one-entry where map and a flag that is true only when the connection was
     * opened here rather than bound.
     */
    public Writer getCLOBWriter(String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Connection conx= (_conx == null) ? getConnection(_conxProps) : _conx;
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        return new CLOBWriter(conx, (_conx == null && conx !=null), tableName, columnName, whereColumns);
    }






    /**
     * Single-key form: wraps condition and conditionValue in a map, so ("OID","42") yields WHERE
     * OID = ? bound to "42".
     */
    public void updateCLOB (String tableName, String columnName, String condition, String conditionValue, String CLOBContent) throws SQLException {
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        this.updateCLOB (tableName, columnName, whereColumns, CLOBContent);
    }





    /**
     * Overwrites a CLOB in place. It locks the row with SELECT ... FOR UPDATE, streams the new
     * text into the existing LOB locator, then trims the LOB to the new length. The column must
     * already hold a LOB such as EMPTY_CLOB(), otherwise the null checks below throw, and only the
     * first matching row is written.
     */
    public void updateCLOB(String tableName, String columnName, Map whereColumns, String CLOBContent) throws SQLException {

        Connection conx= null;
        PreparedStatement stmt= null;
        ResultSet rstLOB= null;
        OracleCallableStatement callStm= null;


        String wClause= null;
        String query= null;
        OracleClob CLOB= null;
        java.io.Writer characterOutputStream= null;

        // Null content is treated as empty, so the CLOB ends up trimmed to zero length.
        if (CLOBContent == null) CLOBContent= "";

        conx= (_conx == null) ? getConnection(_conxProps) : _conx;

        // Auto-commit is turned off so the row lock taken by FOR UPDATE is held until the commit
        // below; on a bound connection the setting stays in place after the call.
        conx.setAutoCommit (false);

        try {
            wClause= "SELECT " + columnName + " " +
                     "FROM " + tableName + " " +
                     "WHERE ";
            // Keys become 'col = ?' joined by AND; with keys OID and VER on table T and column DOC
            // the query is 'SELECT DOC FROM T WHERE OID = ? AND VER = ?  FOR UPDATE'.
            Iterator i= whereColumns.entrySet().iterator();
            while (i.hasNext() ) {
                Map.Entry whereColumn= (Map.Entry) i.next();
                wClause+= (String)whereColumn.getKey() + " = ? ";
                if (i.hasNext() )
                    wClause+= "AND ";
            }
            query= wClause + " FOR UPDATE";

            stmt= conx.prepareStatement(query);

            int index= 1;
            // The same unmodified map is iterated again, so values are bound in the order their
            // keys were written; each value must be a String or the cast throws
            // ClassCastException.
            i= whereColumns.entrySet().iterator();
            while (i.hasNext() ) {
                Map.Entry whereColumn= (Map.Entry) i.next();
                stmt.setString(index, (String)whereColumn.getValue());
                index++;
            }
            stmt.execute();
            rstLOB= stmt.getResultSet();

            if (rstLOB.next() ) {
                // The cast to the WebLogic Oracle CLOB type gives access to
                // getCharacterOutputStream, so the driver must return that type.
                CLOB= (OracleClob)rstLOB.getClob(columnName);

                if (CLOB != null)
                    characterOutputStream= CLOB.getCharacterOutputStream();
                else
                    throw new SQLException("No se ha podido obtener un CLOB de la columna '" + columnName + "' de la tabla '" + tableName + "'. Probablemente antes hay que inicializar el CLOB con un EMPTY_CLOB()");

                if (characterOutputStream != null) {
                    // Writing starts at the beginning of the LOB and overwrites it, so a shorter
                    // new value would leave the old tail behind; the trim below removes that tail.
                    characterOutputStream.write(CLOBContent);
                    characterOutputStream.flush();
                    characterOutputStream.close();
                    characterOutputStream= null;
                }
                else
                    throw new SQLException ("No se ha podido obtener un OutputStream al CLOB '" + columnName + "'. Probablemente antes hay que inicializar el CLOB con un EMPTY_CLOB()");


                // Cut the LOB down to the length of the content just written
                int newSize= CLOBContent.length();
                // With content 'abc' replacing a 10-character value, this runs
                // DBMS_LOB.TRIM(lob,3) and drops the 7 stale characters; the length is spliced
                // into the PL/SQL text while the LOB is bound as parameter 1.
                query= "BEGIN " + "DBMS_LOB.TRIM(?," + newSize + "); END;";
                callStm= (OracleCallableStatement)conx.prepareCall(query);
                callStm.setClob(1, rstLOB.getClob(columnName));
                callStm.execute();

                // Commits only when this call owns the connection; on a bound connection the write
                // stays pending until the caller commits or ends the transaction.
                if (_conx == null)
                    if (conx != null)
                        conx.commit();
            }
            else
                throw new SQLException("No se ha podido actualizar el CLOB: No se ha encontrado el registro con el oid especificado");
        }
        catch (IOException e) {
            // IO failures from the LOB stream are reported as SQLException, so callers handle a
            // single checked exception type.
            throw new SQLException(EjieException.composeText("Error al intentar escribir en el characterOutputStream del CLOB: " + e.toString()));
        }
        finally {
            try {
                if (rstLOB != null) rstLOB.close();
                if (stmt != null) stmt.close();
                if (callStm != null) callStm.close();
                if (_conx == null && conx != null) {
                    conx.rollback(); // sin efecto tras el commit; deshace una escritura que ha fallado
                    closeConnection(conx);
                }
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText( e.toString()) );
            }
        }

    }






    /**
     * Like getCLOBWriter, but the condition and its value go to BLOBOutputStream as separate
     * arguments instead of a map.
     */
    public OutputStream getBLOBOutputStream (String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Connection conx= (_conx == null) ? getConnection(_conxProps) : _conx;
        return new BLOBOutputStream(conx, (_conx == null && conx !=null), tableName, columnName, condition, conditionValue);
    }







    /**
     * Single-key form: wraps condition and conditionValue in a one-entry map for updateBLOB(Map).
     */
    public void updateBLOB (String tableName, String columnName, String condition, String conditionValue, byte[] BLOBContent) throws SQLException {
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        this.updateBLOB (tableName, columnName, whereColumns, BLOBContent);
    }





    /**
     * Same lock, stream, trim and commit sequence as updateCLOB(Map), applied to binary data,
     * where newSize is the byte count.
     */
    public void updateBLOB(String tableName, String columnName, Map whereColumns, byte[] BLOBContent) throws SQLException {

        Connection conx= null;
        PreparedStatement stmt= null;
        ResultSet rstLOB= null;
        OracleCallableStatement callStm= null;


        String wClause= null;
        String query= null;
        OracleBlob BLOB= null;
        java.io.OutputStream binaryOutputStream= null;

        // Unlike updateCLOB, null content returns before any connection is opened and leaves the
        // stored BLOB unchanged.
        if (BLOBContent == null) return;

        conx= (_conx == null) ? getConnection(_conxProps) : _conx;

        conx.setAutoCommit (false);

        try {
            wClause= "SELECT " + columnName + " " +
                     "FROM " + tableName + " " +
                     "WHERE ";
            Iterator i= whereColumns.entrySet().iterator();
            while (i.hasNext() ) {
                Map.Entry whereColumn= (Map.Entry) i.next();
                wClause+= (String)whereColumn.getKey() + " = ? ";
                if (i.hasNext() )
                    wClause+= "AND ";
            }
            query= wClause + " FOR UPDATE";

            stmt= conx.prepareStatement(query);

            int index= 1;
            i= whereColumns.entrySet().iterator();
            while (i.hasNext() ) {
                Map.Entry whereColumn= (Map.Entry) i.next();
                stmt.setString(index, (String)whereColumn.getValue());
                index++;
            }
            stmt.execute();
            rstLOB= stmt.getResultSet();

            if (rstLOB.next() ) {
                // The cast to the WebLogic Oracle BLOB type gives access to getBinaryOutputStream.
                BLOB= (OracleBlob)rstLOB.getBlob(columnName);

                if (BLOB != null)
                    binaryOutputStream= BLOB.getBinaryOutputStream();
                else
                    throw new SQLException("No se ha podido obtener un BLOB de la columna '" + columnName + "' de la tabla '" + tableName + "'. Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");

                if (binaryOutputStream != null) {
                    binaryOutputStream.write(BLOBContent);
                    binaryOutputStream.flush();
                    binaryOutputStream.close();
                    binaryOutputStream= null;
                }
                else
                    throw new SQLException ("No se ha podido obtener un OutputStream al BLOB '" + columnName + "'. Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");


                // Cut the LOB down to the length of the content just written
                int newSize= BLOBContent.length;
                // With 4 bytes written over a 20-byte BLOB this runs DBMS_LOB.TRIM(lob,4),
                // removing the 16 leftover bytes.
                query= "BEGIN " + "DBMS_LOB.TRIM(?," + newSize + "); END;";
                callStm= (OracleCallableStatement)conx.prepareCall(query);
                callStm.setBlob(1, rstLOB.getBlob(columnName));
                callStm.execute();

                if (_conx == null)
                    if (conx != null)
                        conx.commit();
            }
            else
                throw new SQLException("No se ha podido actualizar el BLOB: No se ha encontrado el registro oid especificado");
        }
        catch (IOException e) {
            throw new SQLException(EjieException.composeText("Error al intentar escribir en el OutputStream del BLOB: " + e.toString()));
        }
        finally {
            try {
                if (rstLOB != null) rstLOB.close();
                if (stmt != null) stmt.close();
                if (callStm != null) callStm.close();
                if (_conx == null && conx != null) {
                    conx.rollback(); // sin efecto tras el commit; deshace una escritura que ha fallado
                    closeConnection(conx);
                }
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText( e.toString()) );
            }
        }

    }



    /**
     * Returns a CLOBReader over the matching row; as with the writer, the flag is true only when
     * the connection was opened here rather than bound.
     */
    public Reader getCLOBReader(String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Connection conx= (_conx == null) ? getConnection(_conxProps) : _conx;
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        return new CLOBReader(conx, (_conx == null && conx !=null), tableName, columnName, whereColumns);
    }











    /**
     * Single-key form that delegates to loadCLOB(String, String, Map).
     */
    public String loadCLOB (String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        return this.loadCLOB(tableName, columnName, whereColumns);
    }





    /**
     * Reads the whole CLOB into a String without locking, since there is no FOR UPDATE. It returns
     * an empty string both when no row matches and when the column is NULL, so these cases look
     * the same as stored empty text.
     */
    public String loadCLOB(String tableName, String columnName, Map whereColumns) throws SQLException {
        String CLOBContent= "";

        Connection conx= null;
        ResultSet rstLOB= null;

        PreparedStatement stmt= null;

        String wClause= null;
        String query= null;

        try {
            conx= (_conx == null) ? getConnection(_conxProps) : _conx;

            wClause= "SELECT " + columnName + " " +
                     "FROM " + tableName + " " +
                     "WHERE ";
            // Keys from keySet() and values from values() of the same unmodified map come in
            // matching order, which keeps each ? paired with its column.
            Iterator i= whereColumns.keySet().iterator();
            while (i.hasNext() ) {
                String whereColumn= (String)i.next();
                wClause+= whereColumn + " = ? ";
                if (i.hasNext() )
                    wClause+= "AND ";
            }
            query= wClause;

            stmt= conx.prepareStatement(query);

            int index= 1;
            Iterator wCond= whereColumns.values().iterator();
            while (wCond.hasNext() ) {
                String whereColumn= (String)wCond.next();
                stmt.setString(index, whereColumn);
                index++;
            }
            stmt.executeQuery();
            rstLOB= stmt.getResultSet();

            if (rstLOB.next() ) {
                Clob loadedClob= rstLOB.getClob(columnName);
                if(loadedClob != null)
                    CLOBContent= loadedClob.getSubString(1,(int)loadedClob.length() );
            }
        }
        finally {
            try {
                if (rstLOB != null) rstLOB.close();
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText( e.toString()) );
            }
        }
        return CLOBContent;
    }












    /**
     * Returns a BLOBInputStream over the matching row, with the same ownership flag as the other
     * stream getters.
     */
    public InputStream getBLOBInputStream (String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Connection conx= (_conx == null) ? getConnection(_conxProps) : _conx;
        return new BLOBInputStream(conx, (_conx == null && conx !=null), tableName, columnName, condition, conditionValue);
    }











    /**
     * Single-key form that delegates to loadBLOB(String, String, Map).
     */
    public byte[] loadBLOB (String tableName, String columnName, String condition, String conditionValue) throws SQLException {
        Map whereColumns= new HashMap();
        whereColumns.put(condition, conditionValue);
        return this.loadBLOB(tableName, columnName, whereColumns);
    }





    /**
     * Reads the whole BLOB into a byte array. It returns null when no row matches or the column is
     * NULL, whereas loadCLOB returns an empty string. The SELECT is built before the connection is
     * opened, so a non-String key fails without opening one.
     */
    public byte[] loadBLOB (String tableName, String columnName, Map whereColumns) throws SQLException {
        byte[] BLOBContent= null;

        Connection conx= null;
        ResultSet rstLOB= null;

        PreparedStatement stmt= null;

        String wClause= null;
        String query= null;

        try {
            wClause= "SELECT " + columnName + " " +
                     "FROM " + tableName + " " +
                     "WHERE ";
            Iterator i= whereColumns.keySet().iterator();
            while (i.hasNext() ) {
                String whereColumn= (String)i.next();
                wClause+= whereColumn + " = ? ";
                if (i.hasNext() )
                    wClause+= "AND ";
            }
            query= wClause;
            conx= (_conx == null) ? getConnection(_conxProps) : _conx;

            stmt= conx.prepareStatement(query);

            int index= 1;
            Iterator wCond= whereColumns.values().iterator();
            while (wCond.hasNext() ) {
                String whereColumn= (String)wCond.next();
                stmt.setString(index, whereColumn);
                index++;
            }
            stmt.executeQuery();
            rstLOB= stmt.getResultSet();

            if (rstLOB.next() ) {
                Blob loadedBlob= rstLOB.getBlob(columnName);
                if (loadedBlob != null)
                    BLOBContent= loadedBlob.getBytes(1, (int)loadedBlob.length() );
            }
        }
        finally {
            try {
                if (rstLOB != null) rstLOB.close();
                if (stmt != null) stmt.close();
                if (_conx == null && conx != null)
                    closeConnection(conx);
            }
            catch (SQLException e) {
                throw new SQLException(EjieException.composeText(e.toString()) );
            }
        }
        return BLOBContent;
    }
































    /**
     * Lazily binds a connection: the first call opens one from _conxProps and stores it, and later
     * calls return the same object until releaseConnection clears it.
     */
    public Connection obtainConnection() throws SQLException {
        if (_conx != null)
            return _conx;

        // Checked here so the configuration help text is logged and the caller gets a SQLException
        // rather than getConnection's IllegalArgumentException.
        if(_conxProps == null) {
            SysLog.logLine(SysLog.EXCEPTION, "p01", _composeNoConfigErrorMessage() );
            throw new SQLException(EjieException.composeText("No se han establecido las propiedades para obtener la conexi\u00f3n (null)")  );
        }

        _conx = getConnection(_conxProps);

        return _conx;
    }








    /**
     * Never throws: a failed close is only logged, and _conx is reset to null either way, so the
     * next call starts from a fresh connection.
     */
    public void releaseConnection () {
        SysLog.logLine(SysLog.INFO, "p01", "sql", "\r\nLiberando conexion");

        if (_conx != null) {
            try {
                closeConnection(_conx);
            }
            catch(SQLException ex) {
                SysLog.logLine(SysLog.EXCEPTION, "p01", "sql", "\r\n\r\nEXCEPTION!!!!\r\nError al cerrar la conexi\u00f3n de base de datos\r\n\r\n\r\n");
            }
            _conx= null;
        }
    }














    /**
     * Static, so it needs no instance; a null connection only produces the log line.
     */
    public static void closeConnection(Connection conx) throws SQLException {
        SysLog.logLine(SysLog.INFO, "p01", "sql", "\r\nLiberando conexion");

        if (conx != null) {
            conx.close();
            conx= null;
        }
    }










    public static Connection getConnection(String applicationName, String connectionName)
    throws SQLException {

        SysLog.logLine(SysLog.INFO, "p01", "sql", "\r\nObteniendo conexion '" + connectionName + "' de la aplicacion '" + applicationName + "'");
        return getConnection(XMLProperties.getProperties(applicationName, "database/connection[@name='"+connectionName+"']"));
    }







    /**
     * Chooses how to connect from the class property, compared ignoring case. DataSource and
     * TXDataSource look up uri as a JNDI name, Pool returns without a connection, and any other
     * value is taken as a JDBC driver class with uri as the JDBC URL. The help text's sample,
     * class 'Datasource' with uri 'poolPrueba', takes the DataSource branch.
     */
    public static Connection getConnection(Properties props)
    throws SQLException {

        SysLog.logLine(SysLog.INFO, "p01", "sql", "\r\nObteniendo conexion");

        String clas;
        String uri;

        if (props == null) {
            SysLog.logLine(SysLog.EXCEPTION, "p01", _composeNoConfigErrorMessage() );
            throw new IllegalArgumentException(EjieException.composeText("Las propiedades para obtener la conexi\u00f3n no son validas (null)")  );
        }


        // Validation runs in the order props, class, uri. Each failure logs the help text and
        // throws IllegalArgumentException, which is unchecked despite the SQLException signature.
        if ((clas= props.getProperty("class") ) == null || clas.length()==0) {
            SysLog.logLine(SysLog.EXCEPTION, "p01", _composeNoConfigErrorMessage() );
            throw new IllegalArgumentException(EjieException.composeText("La clase (class) de conexion especificada en las propiedades no es valida (null)")  );
        }

        if ((uri= props.getProperty("uri") ) == null || uri.length()==0) {
            SysLog.logLine(SysLog.EXCEPTION, "p01", _composeNoConfigErrorMessage() );
            throw new IllegalArgumentException(EjieException.composeText("El uri especificado en las propiedades no es valida (null)")  );
        }


        if (clas.equalsIgnoreCase("DataSource") ) {
            if ((uri= props.getProperty("uri")) == null || uri.length()==0)
                throw new IllegalArgumentException(EjieException.composeText("El nombre del dataSource especificado en las propiedades no es valida (null)")  );

           return _obtainDataSourceConnection(uri, false);
        }
        else
            if(clas.equalsIgnoreCase("TXDataSource") ) {
                if ((uri= props.getProperty("uri")) == null || uri.length()==0)
                    throw new IllegalArgumentException(EjieException.composeText("El nombre del dataSource especificado en las propiedades no es valida (null)")  );

               return _obtainDataSourceConnection(uri, true);
            }
            else
                if(clas.equalsIgnoreCase("Pool") ) {
                    if ((uri= props.getProperty("uri")) == null || uri.length()==0)
                        throw new IllegalArgumentException(EjieException.composeText("El nombre del pool especificado en las propiedades no es valida (null)")  );

                   // Pool connections are not obtained here
                   return null;
                }
                else
                    return _obtainJDBCConnection(clas, uri, props.getProperty("user"), props.getProperty("password"), props.getProperty("server"));


    }











    /**
     * Looks the uri up through a default InitialContext, so the JNDI environment comes from the
     * running container or system settings, then asks the DataSource for a connection. A
     * NamingException is converted to SQLException.
     */
    private static Connection _obtainDataSourceConnection(String uri, boolean manager) throws SQLException {
        try {
           Context context= new InitialContext();
           DataSource dataSource= null;

           if (manager)
               dataSource= (DataSource)context.lookup(uri);
           else
               dataSource= (DataSource)context.lookup(uri);

           Connection conx= dataSource.getConnection();

           if (conx == null)
               throw new SQLException(EjieException.composeText("No se ha podido obtener una conexion del dataSource " + uri)  );
           return conx;
        }
        catch (NamingException ex) {
           throw new SQLException(EjieException.composeText("Error al obtener el DataSource: " + ex.toString())  );
        }
    }








    /**
     * Class.forName loads the driver class so it can register with DriverManager, which then
     * chooses the driver that accepts uri. The user, password and server values are passed as
     * connection properties only when set, and a missing driver class becomes a SQLException
     * naming the class.
     */
    private static Connection _obtainJDBCConnection(String clas, String uri, String user, String pwd, String server)
    throws SQLException {
        try {
           Properties conxProps = new Properties();

           if (user != null)
               conxProps.setProperty("user", user);
           if (pwd != null)
               conxProps.setProperty("password", pwd);
           if (server != null)
               conxProps.setProperty("server", server);


           Class.forName(clas);
           Connection conx= DriverManager.getConnection(uri, conxProps);

           if (conx == null)
               throw new SQLException(EjieException.composeText("No se ha podido obtener una conexion utilizando el driver "+ clas + " a la uri "+ uri)  );
           return conx;
        }
        catch (ClassNotFoundException ex) {
           throw new SQLException(EjieException.composeText("Error al instanciar el driver JDBC [" + clas + "]: " + ex.toString())  );
        }
    }














    /**
     * Same lookup as getConnection(String, String), but it returns the properties without
     * connecting, for the Properties constructor or setConnectionProperties.
     */
    public static Properties obtainConnectionProperties(String applicationName, String connectionName) {

        return XMLProperties.getProperties(applicationName, "database/connection[@name='"+connectionName+"']");
    }








   /**
    * Help text logged before configuration errors, showing the XML form of a JDBC driver entry and
    * of a DataSource entry.
    */
   private static String _composeNoConfigErrorMessage() {
      StringBuffer sb = new StringBuffer();
      sb.append("ERROR EN LA DEFINICI\u00d3N DE LA CONEXION A BASE DE DATOS\r\n");
      sb.append("-------------------------------------------------------------\r\n");
      sb.append("Este error puede estar provocado porque no se ha definido\r\n");
      sb.append("la conexion en el fichero .properties.xml o bien porque la\r\n");
      sb.append("definici\u00f3n no es correcta\r\n");
      sb.append("Una conexi\u00f3n en este fichero tiene las formas:\r\n");
      sb.append("<connection name='prueba'>\r\n");
      sb.append("\t<class>weblogic.jdbc20.oci.Driver</class>\r\n");
      sb.append("\t<uri>jdbc20:weblogic:oracle</uri>\r\n");
      sb.append("\t<user>usuario</user>\r\n");
      sb.append("\t<password>password</password>\r\n");
      sb.append("\t<server>server</server>\r\n");
      sb.append("</connection>\r\n");
      sb.append("<connection name='pruebaPool'>\r\n");
      sb.append("\t<class>Datasource</class>\r\n");
      sb.append("\t<uri>poolPrueba</uri>\r\n");
      sb.append("</connection>\r\n");
      sb.append("Solo hay que identificar la conexi\u00f3n con un nombre y pedirla\r\n");
      sb.append("con este mismo nombre en los programas java\r\n");

      return sb.toString();
   }















    /**
     * Holds SQL text and an ordered list of typed parameters, and nothing touches the database
     * until getPreparedStatement. Indices are JDBC's 1-based positions; setting the same index
     * twice keeps both entries, and the later one wins because parameters are applied in insertion
     * order.
     */
    public class StatementWrapper {
        private String sql= null;
        private List parameters= null;

        public StatementWrapper (String sql) {
            if (sql == null)
                throw new IllegalArgumentException(EjieException.composeText("La sentencia sql es nula"));
            this.sql= sql;
        }



        /**
         * The list is created on first use; if no setter is ever called, parameters stays null and
         * the statement is prepared without bindings.
         */
        public void setString(int index, String value) {
            if (parameters == null)
                parameters= new ArrayList();
            Parameter p= new Parameter(index, Parameter.STRING, value);
            parameters.add(p);
        }



        public void setInt(int index, int value) {
            if (parameters == null)
                parameters= new ArrayList();
            // Primitives are boxed so one list can hold every type; getPreparedStatement unboxes
            // them by the recorded type code.
            Parameter p= new Parameter(index, Parameter.INT, new Integer(value));
            parameters.add(p);
        }



        public void setLong(int index, long value) {
            if (parameters == null)
                parameters= new ArrayList();
            Parameter p= new Parameter(index, Parameter.LONG, new Long(value));
            parameters.add(p);
        }



        public void setFloat(int index, float value) {
            if (parameters == null)
                parameters= new ArrayList();
            Parameter p= new Parameter(index, Parameter.FLOAT, new Float(value));
            parameters.add(p);
        }


        public void setDate(int index, java.sql.Date value) {
            if (parameters == null)
                parameters= new ArrayList();
            Parameter p= new Parameter(index, Parameter.DATE, value);
            parameters.add(p);
        }



        /**
         * Package-private: prepares a new statement on the given connection and binds every
         * recorded parameter. The caller owns the statement and must close it, as executeStatement
         * and getRows do in their finally blocks.
         */
        PreparedStatement getPreparedStatement (Connection conx) throws SQLException {
            PreparedStatement stmt= conx.prepareStatement(this.sql);
            if (parameters != null) {
                Iterator iter= parameters.iterator();
                while (iter.hasNext() ) {
                    Parameter p= (Parameter)iter.next();
                    // Each type code matches the setter that recorded it, so the casts line up; a
                    // parameter whose type is none of the five constants is skipped, since there
                    // is no default branch.
                    switch (p.type) {
                        case Parameter.STRING: stmt.setString(p.index, (String)p.value);
                            break;
                        case Parameter.INT: stmt.setInt(p.index, ((Integer)p.value).intValue() );
                            break;
                        case Parameter.LONG: stmt.setLong(p.index, ((Long)p.value).longValue() );
                            break;
                        case Parameter.FLOAT: stmt.setFloat(p.index, ((Float)p.value).floatValue() );
                            break;
                        case Parameter.DATE: stmt.setDate(p.index, ((java.sql.Date)p.value) );
                            break;
                    }
                }
            }

            return stmt;
        }



        /**
         * Inner class of StatementWrapper, so instances exist only through a wrapper; its fields
         * are public but its constructor is package-private.
         */
        public class Parameter {
            /**
             * Type codes recorded by the setters and switched on in getPreparedStatement.
             */
            public static final int STRING= 0;
            public static final int INT= 1;
            public static final int LONG= 2;
            public static final int FLOAT= 3;
            public static final int DATE= 4;

            public int type= Parameter.STRING;
            public int index= 0;
            public Object value= null;

            Parameter(int index, int type, Object value) {
                this.index= index;
                this.type= type;
                this.value= value;
            }

        }
    }

}
