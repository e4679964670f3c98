/*
 * Reads the text of one CLOB cell as characters, choosing the row by an equality test on each
 * column named in a map. The constructor builds and runs the query and keeps the connection,
 * statement, result set and CLOB reader in fields; read, skip and ready delegate to that reader.
 * An IOException, or a negative read or skip result, releases the reader, result set, statement
 * and, when the owner flag is set, the connection. Later calls then see a null reader and return
 * -1, or false for ready.
 */
package p01.exe.ejie.sql;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class CLOBReader extends Reader
{
  private Connection        _conx                 = null;
  
  /**
   * When true, releasing resources also closes the connection; when false the caller keeps it
   * open.
   */
  private boolean           _closeConnectionOnEnd = true;
  
  private PreparedStatement _stmt                 = null;

  private ResultSet         _rs                   = null;
  
  private Reader            _clobReader           = null;
  
  
  /**
   * Leaves every field null, so reads and skip return -1 at once and ready returns false.
   */
  public CLOBReader()
  {
  }
  
  /**
   * Map keys are column names and values are bound as strings. {A=1, B=2} gives "WHERE A = ? AND B
   * = ? " with 1 and 2 bound. The map must not change between the two loops, so that keySet and
   * values stay in matching order. An empty map leaves a bare WHERE; the statement fails and its
   * SQLException is thrown once the resources are released.
   */
  CLOBReader(Connection conx,boolean closeConx,String tableName,String columnName,Map condicionalClause) throws SQLException
  {
    try
    {
      _conx=conx;
      _closeConnectionOnEnd=closeConx;
      String sql="SELECT "+columnName+" "+
                 "FROM "+tableName+" "+
                 "WHERE ";
      // Each key becomes "name = ? " and the keys are joined with AND.
      for (Iterator it=condicionalClause.keySet().iterator();it.hasNext();)
      {
        sql=sql+(String)it.next()+" = ? ";
        if (it.hasNext()) sql=sql+"AND ";
      }
      _stmt=_conx.prepareStatement(sql);
      int counter=1;
      for (Iterator it=condicionalClause.values().iterator();it.hasNext();)
      {
        // Parameters are numbered from 1 in the order the map's values are returned.
        _stmt.setString(counter++,(String)it.next());
      }
      _stmt.executeQuery();
      _rs=_stmt.getResultSet();
      // Only the first matching row is read; a missing row or null CLOB leaves the reader null.
      if (_rs.next())
      {
        Clob clob=_rs.getClob(columnName);
        if (clob!=null) 
          _clobReader=clob.getCharacterStream();
      }
    }
    catch (SQLException e)
    {
      releaseResources();
      throw e;
    }
  }
  
  public void finalice()
  {
    releaseResources();
  }

  public int read() throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_clobReader!=null) bytesRead=_clobReader.read();
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    // End of data, or a missing reader, releases everything right away; later reads keep returning
    // -1.
    if (bytesRead<0) releaseResources();
    return bytesRead;
  }


  public int read(char[] cbuf, int off, int len) throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_clobReader!=null) 
        bytesRead=_clobReader.read(cbuf,off,len);
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    if (bytesRead<0) releaseResources();
    return bytesRead;
  }
  
  public int read(char[] cbuf) throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_clobReader!=null) 
        bytesRead=_clobReader.read(cbuf);
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    if (bytesRead<0) releaseResources();
    return bytesRead;
  }
  
  public long skip(long n) throws IOException
  {
    long bytesSkipped=-1;
    try
    {
      if (_clobReader!=null) 
        bytesSkipped=_clobReader.skip(n);
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    // Only a missing reader gives -1; a live reader's skip reports zero or more characters.
    if (bytesSkipped<0) releaseResources();
    return bytesSkipped;
  }
  
  public boolean ready() throws IOException
  {
    boolean ready=false;
    try
    {
      if (_clobReader!=null) 
        ready=_clobReader.ready();
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    // With no reader this reports false rather than failing.
    return ready;
  }

  public void close() throws IOException
  {
    try
    {
      // The reader is closed first so its IOException reaches the caller; the rest is released in
      // either case.
      if (_clobReader!=null)
      {
        _clobReader.close();
        _clobReader=null;
      }
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }
    
    releaseResources();
  }

  private void releaseResources()
  {
    try
    {
      if (_clobReader!=null) 
      {
        _clobReader.close();
        _clobReader=null;
      }
      if (_rs!=null)  
      {
        _rs.close();
        _rs=null;
      }
      if (_stmt!=null)  
      {
        _stmt.close();
        _stmt=null;
      }
      // The connection is closed and dropped only when this object owns it.
      if (_closeConnectionOnEnd) 
      {
        _conx.close();
        _conx=null;
      }
    }
    catch (Exception ignored)
    {
    }
  }
  
}
