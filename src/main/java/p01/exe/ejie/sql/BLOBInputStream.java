/*
 * Streams the bytes of one BLOB cell, found by matching a single id column against a string value,
 * and frees the JDBC objects it opened once the data runs out. The constructor runs the query and
 * keeps the connection, statement, result set and BLOB stream in fields. Each read, skip,
 * available and close call delegates to that BLOB stream. Any IOException, and any read or skip
 * that returns a negative count, calls releaseResources, which closes what is open and nulls each
 * field it closes.
 */
package p01.exe.ejie.sql;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BLOBInputStream extends InputStream
{
  private Connection        _conx                 = null;
  
  /**
   * When true, releasing resources also closes the connection; when false the caller keeps
   * ownership of it.
   */
  private boolean           _closeConnectionOnEnd = true;
  
  private PreparedStatement _stmt                 = null;

  private ResultSet         _rs                   = null;
  
  private InputStream       _blobInputStream      = null;  
  
  
  BLOBInputStream()
  {
  }

  /**
   * A failed query is thrown once the resources are released. If no row matches or the column is
   * null, the stream is empty: reads return -1 and available returns 0.
   */
  BLOBInputStream(Connection conx,boolean closeConx,String tableName,String blobColumnName,String oidColumnName,String oid) throws SQLException
  {
    try
    {
      _conx=conx;
      _closeConnectionOnEnd=closeConx;
      // Table and column names go straight into the SQL text; only the id value is bound as a
      // parameter.
      String sql="SELECT "+blobColumnName+" "+
                  "FROM "+tableName+" "+
                  "WHERE "+oidColumnName+" = ? ";
      _stmt=_conx.prepareStatement(sql);
      _stmt.setString(1,oid);
      _stmt.executeQuery();
      _rs=_stmt.getResultSet();
      // Only the first matching row is used; any further matches are ignored.
      if (_rs.next())
      {
        Blob blob=_rs.getBlob(blobColumnName);
        if (blob!=null) 
          _blobInputStream=blob.getBinaryStream();
      }
    }
    catch (SQLException e)
    {
      releaseResources();
      throw e;
    }
  }
  
  /**
   * Lets a caller release everything directly, without going through close.
   */
  public void finalice()
  {
    releaseResources();
  }

  public int read() throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_blobInputStream!=null) 
        bytesRead=_blobInputStream.read();
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    // A -1 from the BLOB stream, or a missing stream, marks end of data, so resources are released
    // as soon as the end is reached; later reads find a null stream and keep returning -1.
    if (bytesRead<0) releaseResources();
    return bytesRead;
  }


  public int read(byte[] b, int off, int len) throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_blobInputStream!=null) bytesRead=_blobInputStream.read(b,off,len);
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
    // A call with len 0 returns 0, which is not negative, so it releases nothing.
    if (bytesRead<0) releaseResources();    return bytesRead;
  }
  

  public int read(byte[] buffer) throws IOException
  {
    int bytesRead=-1;
    try
    {
      if (_blobInputStream!=null) 
        bytesRead=_blobInputStream.read(buffer);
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
      if (_blobInputStream!=null) bytesSkipped=_blobInputStream.skip(n);
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }
    // Only a missing stream gives -1 here, since a live stream reports zero or more bytes skipped;
    // a zero skip at end of data releases nothing.
    if (bytesSkipped<0) releaseResources();
    return bytesSkipped;
  }

  public int available() throws IOException
  {
    int bytesAvailable=0;
    try
    {
      if (_blobInputStream!=null) bytesAvailable=_blobInputStream.available();
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }
    return bytesAvailable;
  }

  /**
   * The BLOB stream is closed first so that its own IOException reaches the caller; the rest is
   * released in either case.
   */
  public void close() throws IOException
  {
    try
    {
      if (_blobInputStream!=null)
      {
        _blobInputStream.close();
        _blobInputStream=null;
      }
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }
    
    releaseResources();
  }

  /**
   * Closes in reverse order of opening: BLOB stream, result set, statement, then the connection if
   * owned.
   */
  private void releaseResources()
  {
    try
    {
      if (_blobInputStream!=null) 
      {
        _blobInputStream.close();
        _blobInputStream=null;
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
      if (_closeConnectionOnEnd && _conx!=null) 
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
