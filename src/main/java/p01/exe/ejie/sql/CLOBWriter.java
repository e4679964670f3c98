/*
 * Streams characters into one CLOB cell of a single row, which is chosen by a table name, a column
 * name and a map of key columns to values, and locked with SELECT ... FOR UPDATE. The constructor
 * locks the row and opens the CLOB's character stream. The write methods pass data to that stream
 * and count the characters in _clobSize. close flushes the stream, trims the CLOB to that count,
 * commits when the connection is owned, and releases everything. Any failure goes through
 * releaseResources, which rolls back an owned connection and nulls the fields, so after that every
 * write, flush or close throws IOException.
 */
package p01.exe.ejie.sql;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import weblogic.jdbc.common.OracleCallableStatement;
import weblogic.jdbc20.common.OracleClob;

public class CLOBWriter extends Writer
{

	private Connection _conx = null;
	/**
	 * True means this writer owns the connection: close commits it, and releaseResources rolls it
	 * back and closes it. False leaves both to the caller.
	 */
	private boolean _closeConnectionOnEnd = true;

	private Statement _stmtBlock = null;
	private ResultSet _rsBlock = null;
	private PreparedStatement _stmtUpdate = null;
	private PreparedStatement _stmtTrim = null;

	private OracleClob _clob = null;
	private Writer _clobWriter = null;
	/**
	 * Counts the characters written so far. close uses it as the length DBMS_LOB.TRIM cuts the
	 * CLOB to, so with 500 characters stored and 120 written, the CLOB ends at 120.
	 */
	private long _clobSize = 0;

	private String _tableName = null;
	private String _clobColumnName = null;
	private java.util.Map _pk = null;

	public CLOBWriter()
	{
		super();
	}

	public CLOBWriter(Object lock)
	{
		super(lock);
	}
	
	/**
	 * Auto-commit is turned off so the FOR UPDATE lock lasts until close commits. If no
	 * row matches, or an SQLException occurs, _clob or _clobWriter stays null and every later
	 * write, flush or close throws IOException.
	 */
	CLOBWriter(Connection conx, boolean closeConnectionOnEnd,
			   String tableName, String CLOBColumnName, Map pk)
	{
		super();

		this._conx = conx;
		this._closeConnectionOnEnd = closeConnectionOnEnd;
		this._tableName = tableName;
		this._clobColumnName = CLOBColumnName;
		this._pk = pk;

		try
		{
			this._conx.setAutoCommit(false);

			// With a map holding only OID mapped to "1", the text becomes SELECT col FROM table
			// WHERE OID = ?  FOR UPDATE, and each further key adds AND key = ?. An empty map
			// leaves nothing after WHERE.
			String query = "SELECT " + CLOBColumnName + " " +
			               "FROM " + tableName + " " +
			               "WHERE ";
			for(Iterator it = pk.entrySet().iterator(); it.hasNext();)
			{			
				Map.Entry entry = (Map.Entry) it.next(); 
			    
   			    query += entry.getKey() + " = ? ";

				if (it.hasNext())
				{
					query += "AND ";
				}
			}
			// FOR UPDATE locks every matching row until the transaction ends, so another writer to
			// the same row waits instead of interleaving.
			query += " FOR UPDATE";

			PreparedStatement stmtBlock = this._conx.prepareStatement(query);
			this._stmtBlock = stmtBlock;
			// The primary key values are bound in the same order as their columns
			int paramIndex = 1;
			for(Iterator it = pk.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				// Every value must be a String; any other type makes this cast throw
				// ClassCastException, which the SQLException catch below does not handle.
				stmtBlock.setString(paramIndex++, (String)entry.getValue());
			}
			stmtBlock.execute();
			this._rsBlock = this._stmtBlock.getResultSet();
			// Only the first matching row is used; a partial key that matches several rows still
			// locks all of them.
			if (this._rsBlock.next())
			{
				// The driver's Clob must be the WebLogic OracleClob type for this cast to succeed,
				// and its character stream carries every later write.
				this._clob = (OracleClob)this._rsBlock.getClob(this._clobColumnName);
				if (this._clob != null)
				{
                    this._clobWriter = this._clob.getCharacterOutputStream();

				}
			}								
		}
		catch (SQLException e)
		{
			this.releaseResources();
		}
	}

	/**
	 * Releases all resources, rolling back first when this writer owns the connection.
	 */
	public void finalice()
	{
		this.releaseResources();
	}

	/**
	 * Each write variant checks the same two fields and adds to _clobSize only after the stream
	 * accepts the data. On an IOException it releases resources before rethrowing, so one failed
	 * write ends the writer.
	 */
	public void write(int c) throws IOException
	{		
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.write(c);
				this._clobSize++;
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}
	
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.write(cbuf,off,len);
				this._clobSize += len;
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}

	public void write(char[] cbuf) throws IOException
	{
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.write(cbuf);
				this._clobSize += cbuf.length;
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}

	public void write(String str, int off, int len) throws IOException
	{
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.write(str,off,len);
				this._clobSize += len;
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}

	public void write(String str) throws IOException
	{
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.write(str);
				this._clobSize += str.length();
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}

	/**
	 * Flushing does not commit, so the data stays inside the open transaction until close.
	 */
	public void flush() throws IOException
	{
		if ((this._clob != null) && (this._clobWriter != null))
		{
			try
			{
				this._clobWriter.flush();
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw e;
			}
		}
		else
		{
			throw new IOException(this.getClass().getName() +
			                      ": No se puede escribir en el writer ya " +
								  "que el clob o el writer son nulos");
		}
	}

	public void close() throws IOException
	{
		if (((this._clob != null) && (this._clobWriter != null)))
		{
			try
			{
				// Flushing and closing the stream before the trim puts all written characters into
				// the CLOB first, so the trim length matches its content.
				this._clobWriter.flush();
				this._clobWriter.close();
				this._clobWriter = null;
					
				// The count is concatenated into the PL/SQL block, so 120 characters give BEGIN
				// DBMS_LOB.TRIM(?,120); END;, and the CLOB is bound as the parameter.
				String sql = "BEGIN DBMS_LOB.TRIM(?," + this._clobSize + "); END;";
				this._stmtTrim = (OracleCallableStatement)this._conx.prepareCall(sql);
				// Reads the locator again from the still-open locked result set, so
				// releaseResources must not run before this point.
				this._stmtTrim.setClob(1,this._rsBlock.getClob(this._clobColumnName));
				this._stmtTrim.execute();
				// Solo un cierre correcto confirma, cuando la conexión es propia
				if ((this._closeConnectionOnEnd == true) && (this._conx != null))
					this._conx.commit();
			}
			catch (SQLException e)
			{
				// Both catches release resources and roll back before wrapping the cause's text in
				// a new IOException, so callers only ever see IOException.
				this.releaseResources();
				throw new IOException(this.getClass().getName() +
									  ": Error SQL al actualizar el CLOB:\n" +
									  e.toString());
			}
			catch (IOException e)
			{
				this.releaseResources();
				throw new IOException(this.getClass().getName() +
									  ": Error IO al cerrar el outputstream " +
									  "del CLOB:\n" +
									  e.toString());
			}

			// The commit above stored the new content; this ends the row lock.
			this.releaseResources();	
		}
		else
		{
			// Closing a writer that never opened, already failed or was already closed still
			// releases whatever is left, then reports the error.
			this.releaseResources();
			throw new IOException(this.getClass().getName() +
			                      ": No se puede cerrar el writer ya " +
								  "que el clob o el writer son nulos");
		}	
	}
	
	/**
	 * Rolls back first, so what a failed or unclosed writer wrote is undone, then closes the stream,
	 * result set, statements and connection, in that order. When the connection is not owned here,
	 * the transaction is left to the caller. Exceptions are swallowed and fields are nulled, so
	 * repeated calls do nothing more.
	 */
	private void releaseResources()
	{
		try
		{
			if ((this._closeConnectionOnEnd == true) && (this._conx != null))
			{
	            this._conx.rollback();
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (this._clobWriter != null)
			{
				this._clobWriter.close();
				this._clobWriter = null;
			}
			if (this._rsBlock != null)
			{
   	            this._rsBlock.close();
				this._rsBlock = null;
			}
			if (this._stmtBlock != null)
			{
   	            this._stmtBlock.close();
				this._stmtBlock = null;
			}
			if (this._stmtUpdate != null)
			{
   	            this._stmtUpdate.close();
				this._stmtUpdate = null;
			}
			if (this._stmtTrim != null)
			{
   	            this._stmtTrim.close();
				this._stmtTrim = null;
			}
			// A borrowed connection stays open for the caller; only an owned one is closed.
			if ((this._closeConnectionOnEnd == true) && (this._conx != null))
            {
            	this._conx.close();
            	this._conx = null;
            }
		}
		catch (Exception e)
		{
		}
	}
}
