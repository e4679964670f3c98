/*
 * Adds bean-oriented queries on top of SQLHelpper: the key values of a whole table, the keys of
 * rows pointing at a parent, and one row as a column-to-value map. Each query uses the inherited
 * shared connection _conx when set and otherwise opens one from _conxProps, closing only a
 * connection it opened itself. finalice hands the shared connection to the inherited
 * releaseConnection. Every SQLException, including those from closing, is rethrown as
 * XMLBeanException, with the SQL text when the query fails.
 */
package p01.exe.ejie.xmlbeans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.sql.SQLHelpper;

public class XMLBeansSQLHelpper extends SQLHelpper
{
	public XMLBeansSQLHelpper()
	{
		
	}

	public XMLBeansSQLHelpper(Properties props)
	{
		super(props);
	}
	
	/**
	 * Libera la conexion de la BD 
	 *
	 */
	public void finalice()
	{ 
		releaseConnection();
	}
	
	/**
	 * Runs a wrapped statement through the superclass and rethrows any SQLException as
	 * XMLBeanException prefixed with a database-error text.
	 */
	public void execute(SQLHelpper.StatementWrapper stws) throws XMLBeanException
	{
		try
		{
			super.executeStatement(stws);
		}
		catch(SQLException sqlEx)
		{
			throw new XMLBeanException(EjieException.composeText(new StringBuffer("Error de BD ").append(sqlEx.toString()).toString()));
		}
	}
	
	/**
	 * Returns every value of idFieldName in tableName as strings, or null rather than an empty
	 * list when the table has no rows; both names are placed directly into the SQL text.
	 */
	public List selectOIDs(String tableName, String idFieldName) throws XMLBeanException
	{
		List retval = null;
        
		Connection locConx = null;
		PreparedStatement selectPS = null;
		ResultSet selectRS = null;
		
		String sql = null;
		
		try
		{    	 
		    //obtengo una connexion a la base de datos
		    sql = new StringBuffer("SELECT ").append(idFieldName).append(" FROM ").append(tableName).toString();

			// Uses the shared connection when present; the finally block closes the connection
			// only when it was opened here.
			locConx = (_conx == null) ? getConnection(_conxProps) : _conx;
    		selectPS = locConx.prepareStatement(sql); 
    		selectRS = selectPS.executeQuery();

    		// The list is created on the first row, which is why an empty result stays null.
    		if (selectRS.next())      {
    		retval = new ArrayList();
    			
    		do
    		{
    			retval.add(selectRS.getString(idFieldName));
    		}
    		while (selectRS.next());
    		}
    		
		}
		catch(SQLException sqlEx)
		{			
			throw new XMLBeanException(EjieException.composeText(new StringBuffer("SQL=")
			.append(sql).append(" - ")
			.append(sqlEx.toString())
			.toString()));
		}
    	finally
    	{
		   try
		   {
			if (selectRS != null)
				selectRS.close();
			if (selectPS != null)
				selectPS.close();
			if (_conx == null && locConx != null)
				locConx.close();
		   }
		   catch(SQLException sqlEx)
		   {			
			throw new XMLBeanException(EjieException.composeText(sqlEx.toString()));
		   }
    	}
		
		return retval;
	}

	 /**
	  * Like selectOIDs but limited to rows whose fkFieldName equals parentOID, bound as a
	  * parameter; also returns null when nothing matches.
	  */
	 public List selectOIDsByOIDofParent(String tableName, String idFieldName, String fkFieldName, String parentOID) throws XMLBeanException
	 {
		List retval = null;
        
		Connection locConx = null;
		PreparedStatement selectPS = null;
		ResultSet selectRS = null;
		
		String sql = null;
		
		try
		{    	 
		    //obtengo una connexion a la base de datos
		    sql = new StringBuffer("SELECT ").append(idFieldName).
		       		append(" FROM ").append(tableName).
		    		append(" WHERE ").append(fkFieldName).
		    		append("=?").toString();

	    	locConx = (_conx == null) ? getConnection(_conxProps) : _conx;
    		selectPS = locConx.prepareStatement(sql); 
    		// el OID del padre se pasa como parametro, no concatenado
    		selectPS.setString(1, parentOID);
    		selectRS = selectPS.executeQuery();

    		if (selectRS.next())
    		{
    			retval = new ArrayList();
    			
    			do
    			{
    				retval.add(selectRS.getString(idFieldName));
    			}
    			while (selectRS.next());
	       	}
    		
		}
		catch(SQLException sqlEx)
		{			
			throw new XMLBeanException(EjieException.composeText(new StringBuffer("SQL=")
			.append(sql).append(" - ")
			.append(sqlEx.toString())
			.toString()));
		}
    	finally
    	{
		   try
		   {
			if (selectRS != null)
				selectRS.close();
			if (selectPS != null)
				selectPS.close();
			if (_conx == null && locConx != null)
				locConx.close();
		   }
		   catch(SQLException sqlEx)
		   {			
			throw new XMLBeanException(EjieException.composeText(sqlEx.toString()));
		   }
    	}
		
		return retval;
		 
	 }
	 
	/**
     * Los campos de tipo fecha se devuelven con el formato dd/MM/yyyy
     * @param tableName nombre de la tabla
     * @param idFieldName nombre del id, la clave en la tabla
     * @param idValue valor del campo
     * @return mapa con los datos recuperados
     * @throws XMLBeanException
     */
   	public Map selectRowByOID(String tableName, String idFieldName,
			String idValue) throws XMLBeanException
	{
   	 
	  // Reads the row whose idFieldName equals idValue into a map keyed by the column names the
	  // driver reports; only the first matching row is read, and null is returned when none
	  // matches.
	  Map retval = null;
        
	  java.sql.Connection locConx = null;
	  
      PreparedStatement selectPS = null;
      ResultSet selectRS = null;
      
      String sql = null;
      
      try
      {
   	 	sql = 
			new StringBuffer("SELECT * FROM ").
				append(tableName).
				append(" WHERE ").
				append(idFieldName).
				append(" = ?").
			toString();
   	 	
	    //obtengo una connexion a la base de datos
  	    locConx = (_conx == null) ? getConnection(_conxProps) : _conx;
		selectPS = locConx.prepareStatement(sql); 
		// el valor de la clave se pasa como parametro, no concatenado
		selectPS.setString(1, idValue);
		selectRS = selectPS.executeQuery();
		Object value = null;
		
		// DATE and TIMESTAMP columns are read with getDate and formatted as day/month/four-digit
		// year, a null date becomes an empty string, and every other column is read as a string,
		// which may be null.
		DateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
		
		if (selectRS.next())
		{
			retval = new HashMap();
			int type;
			for (int i=1; i<= selectRS.getMetaData().getColumnCount(); i++)
			{
				type = selectRS.getMetaData().getColumnType(i);
				if (type == Types.DATE || type == Types.TIMESTAMP)
				{
					java.sql.Date dt = selectRS.getDate(i);
					if (dt!=null)
				  		value = formateador.format(dt);
					else
						value = "";
				}
				else
					value = selectRS.getString(i);
				// A later column with the same name as an earlier one replaces its value in the
				// map.
				retval.put(selectRS.getMetaData().getColumnName(i), value);
			}
      	}
	  }
      catch(SQLException sqlEx)
      {
		throw new XMLBeanException(EjieException.composeText(new StringBuffer("SQL=")
		.append(sql).append(" - ")
		.append(sqlEx.toString())
		.toString()));
      }
	  finally
	  {
         try
		{
		    if (selectRS != null)
				selectRS.close();
			if (selectPS != null)
				selectPS.close();
			// Same ownership rule as the other queries: a shared connection is left open.
			if (_conx == null && locConx != null)
				locConx.close();
		}
      	catch(SQLException sqlEx)
      	{			
			throw new XMLBeanException(EjieException.composeText(sqlEx.toString()));
        }
	  }
      
      return retval;
	}

}
