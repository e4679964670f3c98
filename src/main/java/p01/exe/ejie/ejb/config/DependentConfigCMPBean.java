package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.util.SysLog;

/**
 * Like ConfigCMPBean, but the row is identified by oid together with oidPadre. Both column names
 * come from env entries.
 */
public class DependentConfigCMPBean extends DependentConfigVO implements EntityBean
{
	//Propiedades de conexion BBDD
	private Properties conxProps=null;
    /**
     * Set in setEntityContext and cleared in unsetEntityContext.
     */
    protected EntityContext ctx;

	//--------------------------------------------------------------
	// public void setEntityContext(EntityContext ctx) throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Cambio de Contexto
	 * 
	 * @param ctx Nuevo Contexto
	 */
	public void setEntityContext(EntityContext ctx) throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".setEntityContext()");
		this.ctx = ctx;
		
		//recogemos los datos para conextar con bbdd
		if(conxProps==null){
			// Runs once per instance, because conxProps is never reset once it is set.
			try {
			    Context jndiCntx = new InitialContext();
			    String appCode = (String) jndiCntx.lookup( "java:comp/env/APP_CODE");
			    String connection = (String) jndiCntx.lookup( "java:comp/env/BD_CONNECTION");
			    jndiCntx.close();
			    conxProps=SQLHelpper.obtainConnectionProperties(appCode,connection);
			}
			catch (NamingException ne) {
			    // conxProps stays null here, so a later setEntityContext call retries the lookup.
			    throw new EJBException("Error al intentar acceder a la configuracion de los campos CLOB (env-entry) en el fichero de deployment "+getClass().getName()+"-ejb-jar.xml:\r\n"+ne.toString());
			}
	    }
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void unsetEntityContext() throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Anulación de Contexto
	 *
	 */
	public void unsetEntityContext() throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".unsetEntityContext()");
		this.ctx = null;
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbActivate() throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Activación
	 *
	 */
	public void ejbActivate() throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbActivate()");
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbPassivate()
	//--------------------------------------------------------------
	/**
	 * Listener de Pasivación
	 *
	 */
	public void ejbPassivate()
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbPassivate()");
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbRemove() throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Destrucción
	 *
	 */
	public void ejbRemove() throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbRemove()");
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbLoad() throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de carga: lee el xml de configuracion del campo CLOB
	 *
	 */
	public void ejbLoad() throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbLoad()");
		SQLHelpper helpper = null;
		try {
		    // The extra entry OIDPADRE_COLUMN_NAME is required. If it is missing, every load fails
		    // with the deployment error below.
		    Context jndiCntx = new InitialContext();
		    
		    // Nombre de la tabla donde buscar
		    String tableNameEntry = (String) jndiCntx.lookup( "java:comp/env/TABLE_NAME");

		    // Nombre del campo clob donde buscar
		    String clobColumnNameEntry = (String) jndiCntx.lookup( "java:comp/env/CLOBCOLUMN_NAME");

		    // Nombre del campo oid de la tabla donde buscar
		    String oidColumnNameEntry = (String) jndiCntx.lookup( "java:comp/env/OIDCOLUMN_NAME");

		    // Nombre del campo oidPadre
		    String oidPadreColumnNameEntry = (String) jndiCntx.lookup( "java:comp/env/OIDPADRE_COLUMN_NAME");

		    // hay que cerrar el context
		    jndiCntx.close();

			//ejecuto la select para conseguir el clob
		    helpper = new SQLHelpper(conxProps);
		    // Uses conxProps from setEntityContext.
		    helpper.obtainConnection();
			
			//cargamos los campos a comprobar: nombre de columna y valor
		    Map hShellCols=new HashMap();
		    // Keys are column names. If both entries name the same column, the second put replaces
		    // the first and only oidPadre is matched.
		    hShellCols.put(oidColumnNameEntry,oid);
		    // A null oidPadre is still put into the map.
		    hShellCols.put(oidPadreColumnNameEntry,oidPadre);

			//obtengo datos de negocio del clob
		    xmlConfiguracion=helpper.loadCLOB(tableNameEntry, clobColumnNameEntry, hShellCols);

		}
		catch (SQLException sqlex) {
			// Both key parts appear as oid:oidPadre to identify the row.
			throw new EJBException("Error al cargar el xml de configuracion del ejb "+getClass().getName()+" con oid ='"+oid+":"+oidPadre+"':\r\n"+sqlex.toString());
		}
		catch (NamingException ne) {
		    throw new EJBException("Error al intentar acceder a la configuracion de los campos CLOB (env-entry) en el fichero de deployment "+getClass().getName()+"-ejb-jar.xml:\r\n"+ne.toString());
		} 
		finally {
		    // La conexión se libera tanto si loadCLOB termina como si falla
		    if (helpper != null) helpper.releaseConnection();
		}
		// Freshly loaded, so the fields are marked unmodified.
		isModified=false;
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbStore() throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener para realizar operaciones anteriores a la actualización de un registro
	 *
	 */
	public void ejbStore() throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbStore()");
		// Writes nothing. The store only clears the modified flag.
		isModified=false;
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public DependentConfigPK ejbCreate(DependentConfigVO vo) throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Creación. Asigna datos de entrada a campos del BEAN.
	 *
	 * @param vo VO con datos de entrada
	 */
	public DependentConfigPK ejbCreate(DependentConfigVO vo) throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbCreate()");
		// copyData has to fill both oid and oidPadre, because the returned key is built from those
		// fields.
		copyData(vo);
		// The key is the pair. The same oid under different parents gives different keys.
		return new DependentConfigPK(oid,oidPadre);
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbPostCreate(DependentConfigVO vo)
	//--------------------------------------------------------------
	/**
	 * Listener Post-Creación.
	 *
	 */
	public void ejbPostCreate(DependentConfigVO vo)
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbPostCreate()");
	}//------------------------------------------------------------
}
