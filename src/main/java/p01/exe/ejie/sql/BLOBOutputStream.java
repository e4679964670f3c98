/*
 * Overwrites an existing BLOB cell, locked with SELECT ... FOR UPDATE on one id column, and on
 * close trims it to the bytes written and commits. The constructor turns off auto-commit, locks
 * the row and opens the BLOB's output stream through WebLogic's OracleBlob. Each write passes
 * bytes through and adds to a running count. Close flushes, trims with DBMS_LOB.TRIM using that
 * count and commits when the object owns the connection. Failure paths call releaseResources to
 * roll back an owned connection and close everything.
 */
package p01.exe.ejie.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import weblogic.jdbc.common.OracleCallableStatement;
import weblogic.jdbc20.common.OracleBlob;

public class BLOBOutputStream extends OutputStream
{
  private Connection        _conx                 = null;
  
  private boolean           _closeConnectionOnEnd = true;
  
  private Statement         _stmtBlock            = null;

  private ResultSet         _rsBlock              = null;
  
  private PreparedStatement _stmtUpdate           = null;
  
  private PreparedStatement _stmtTrim             = null;
  
  private OracleBlob        _blob                 = null;
  
  private OutputStream      _blobOutputStream     = null;
  
  /**
   * Bytes written through this object, used as the trim length on close; writing 10 bytes over a
   * BLOB that held 50 leaves 10.
   */
  private long              _blobSize             = 0;
  
  private String            _tableName            = null;
  
  /**
   * Needed again in close to fetch the locked BLOB from the result set for the trim call.
   */
  private String            _blobColumnName       = null;
  
  private String            _oidColumnName        = null;
  
  private String            _oid                  = null;
  
  BLOBOutputStream()
  {
  }

  BLOBOutputStream(Connection conx,boolean closeConx,String tableName,String blobColumnName,String oidColumnName,String oid)
  {
    _conx=conx;
    _closeConnectionOnEnd=closeConx;
    _tableName=tableName;
    _blobColumnName=blobColumnName;
    _oidColumnName=oidColumnName;
    _oid=oid;
    try
    {
      // Auto-commit must be off so the FOR UPDATE row lock lasts until the commit in close.
      _conx.setAutoCommit(false);
      // Table and column names are concatenated into the SQL; FOR UPDATE holds the row lock for
      // the rest of the transaction.
      String sql="SELECT "+blobColumnName+" "+
                 "FROM "+tableName+" "+
                 "WHERE "+oidColumnName+" = ? FOR UPDATE";
      PreparedStatement stmtBlock=_conx.prepareStatement(sql);
      _stmtBlock=stmtBlock;
      stmtBlock.setString(1,oid);
      stmtBlock.execute();
      _rsBlock=_stmtBlock.getResultSet();
      // No matching row or a null BLOB leaves _blob or _blobOutputStream null, so later writes and
      // close throw IOException.
      if (_rsBlock.next())
      {
        _blob=(OracleBlob)_rsBlock.getBlob(blobColumnName);
        if (_blob!=null) 
        {
          _blobOutputStream=_blob.getBinaryOutputStream();
        }
      }
    }
    catch (SQLException e)
    {
      // The SQLException is not rethrown; with _blob left null, every later write, flush or close
      // throws an IOException instead.
      releaseResources();
    }
  }
  
  /**
   * Abandons the write: resources are released without the trim or the commit.
   */
  public void finalice()
  {
    releaseResources();
  }

  public void write(int b) throws IOException
  {
    // Null here means construction found nothing to write into, or resources were already released
    // by close or an earlier failure.
    if (_blob==null || _blobOutputStream==null)
      throw new IOException(this.getClass().getName()+": No se puede escribir en el outputStream ya que el blob o el outputStream son nulos");
    try
    {
      _blobOutputStream.write(b);
      _blobSize++;
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
  }


  public void write(byte[] b, int off, int len) throws IOException
  {
    if (_blob==null || _blobOutputStream==null)
      throw new IOException(this.getClass().getName()+": No se puede escribir en el outputStream ya que el blob o el outputStream son nulos");
    try
    {
      _blobOutputStream.write(b,off,len);
      // The count grows only after the underlying write returns, so a failed write does not add to
      // the trim length.
      _blobSize+=len;
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
  }
  

  public void write(byte[] buffer) throws IOException
  {
    if (_blob==null || _blobOutputStream==null)
      throw new IOException(this.getClass().getName()+": No se puede escribir en el outputStream ya que el blob o el outputStream son nulos");
    try
    {
      _blobOutputStream.write(buffer);
      _blobSize+=buffer.length;
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }    
  }

  public void flush() throws IOException
  {
    if (_blob==null || _blobOutputStream==null)
      throw new IOException(this.getClass().getName()+": No se puede escribir en el outputStream ya que el blob o el outputStream son nulos");
    try
    {
      _blobOutputStream.flush();
    }
    catch (IOException e)
    {
      releaseResources();
      throw e;
    }
  }

  public void close() throws IOException
  {
    // Even with nothing to write into, an owned connection is rolled back and closed before the
    // error is thrown.
    if (_blob==null || _blobOutputStream==null)
    {
      releaseResources();
      throw new IOException(this.getClass().getName()+": No se puede cerrar el outputStream ya que el blob o el outputStream son nulos");
    }
    try
    {
      // Flushing before close makes buffered bytes reach the BLOB before the trim length is
      // applied.
      _blobOutputStream.flush();
      _blobOutputStream.close();
      _blobOutputStream=null;
      // Cut the BLOB down to the number of bytes written
      _stmtTrim=(OracleCallableStatement)_conx.prepareCall("BEGIN DBMS_LOB.TRIM(?,"+_blobSize+"); END;");
      // The locator is read again from the locked row and passed as the LOB to trim.
      _stmtTrim.setBlob(1,_rsBlock.getBlob(_blobColumnName));
      _stmtTrim.execute();
      // Solo un cierre correcto confirma, cuando la conexión es propia
      if (_closeConnectionOnEnd && _conx!=null)
        _conx.commit();
    }
    catch (SQLException e)
    {
      releaseResources();
      throw new IOException(this.getClass().getName()+": Error SQL al actualizar el BLOB:\n"+e.toString());
    }
    catch (IOException e)
    {
      releaseResources();
      throw new IOException(this.getClass().getName()+": Error IO al cerrar el outputstream del BLOB:\n"+e.toString());
    }    
    // On success this still closes the stream, result set and statements, and the connection if
    // owned.
    releaseResources();
    
  }

  /**
   * This rolls back before closing, but only when this object owns the connection; otherwise
   * the transaction is left to the caller. On failure paths, bytes written before an error are
   * thus undone; a successful close has already committed. Errors from rollback and close are
   * discarded.
   */
  private void releaseResources()
  {
    try
    {
      if (_closeConnectionOnEnd && _conx!=null) 
        _conx.rollback();
    }
    catch (Exception ignored)
    {
    }
    try
    {
      if (_blobOutputStream!=null) 
      {
        _blobOutputStream.close();
        _blobOutputStream=null;
      }
      if (_rsBlock!=null)  
      {
        _rsBlock.close();
        _rsBlock=null;
      }
      if (_stmtBlock!=null)  
      {
        _stmtBlock.close();
        _stmtBlock=null;
      }
      if (_stmtUpdate!=null)
      {
        _stmtUpdate.close();
        _stmtUpdate=null;
      }
      if (_stmtTrim!=null)
      {
        _stmtTrim.close();
        _stmtTrim=null;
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
