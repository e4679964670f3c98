package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;
import java.sql.SQLException;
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
 * Entity bean for one configuration row keyed by oid. The XML comes from a CLOB column, and the
 * table and column names are taken from deployment env entries.
 */
public class ConfigCMPBean extends ConfigVO implements EntityBean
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
			// Connection properties are resolved once per bean instance. The null check skips the
			// lookup on any later context, and unsetEntityContext does not clear them.
			try {
			    Context jndiCntx = new InitialContext();
			    String appCode = (String) jndiCntx.lookup( "java:comp/env/APP_CODE");
			    String connection = (String) jndiCntx.lookup( "java:comp/env/BD_CONNECTION");
			    jndiCntx.close();
			    conxProps=SQLHelpper.obtainConnectionProperties(appCode,connection);
			}
			catch (NamingException ne) {
			    // A missing env entry becomes an EJBException and conxProps stays null, so the
			    // next setEntityContext call tries the lookup again.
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
		    // Table, CLOB column and key column names are read on every load, so this bean reads
		    // whatever table its descriptor names.
		    Context jndiCntx = new InitialContext();
		    
		    // Nombre de la tabla donde buscar
		    String tableNameEntry = (String) jndiCntx.lookup( "java:comp/env/TABLE_NAME");

		    // Nombre del campo clob donde buscar
		    String clobColumnNameEntry = (String) jndiCntx.lookup( "java:comp/env/CLOBCOLUMN_NAME");

		    // Nombre del campo oid de la tabla donde buscar
		    String oidColumnNameEntry = (String) jndiCntx.lookup( "java:comp/env/OIDCOLUMN_NAME");

		    // hay que cerrar el context
		    jndiCntx.close();

			//ejecuto la select para conseguir el clob
		    helpper = new SQLHelpper(conxProps);
		    // Relies on conxProps from setEntityContext. Without it no connection can be built.
		    helpper.obtainConnection();
			
			//obtengo datos de negocio del clob
		    xmlConfiguracion=helpper.loadCLOB(tableNameEntry,clobColumnNameEntry,oidColumnNameEntry,oid);
		    
		}
		catch (SQLException sqlex) {
			// The oid is included so the failing row can be found. As a system exception it makes
			// the container discard this instance.
			throw new EJBException("Error al cargar el xml de configuracion del ejb "+getClass().getName()+" con oid ='"+oid+"':\r\n"+sqlex.toString());
		}
		catch (NamingException ne) {
		    throw new EJBException("Error al intentar acceder a la configuracion de los campos CLOB (env-entry) en el fichero de deployment "+getClass().getName()+"-ejb-jar.xml:\r\n"+ne.toString());
		} 
		finally {
		    // La conexión se libera tanto si loadCLOB termina como si falla
		    if (helpper != null) helpper.releaseConnection();
		}
		// Just loaded, so the fields match the row and are marked unmodified.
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
		// No column is written here. The store only clears the modified flag.
		isModified=false;
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public ConfigPK ejbCreate(ConfigVO vo) throws RemoteException
	//--------------------------------------------------------------
	/**
	 * Listener de Creación. Asigna datos de entrada a campos del BEAN.
	 *
	 * @param vo VO con datos de entrada
	 */
	public ConfigPK ejbCreate(ConfigVO vo) throws RemoteException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbCreate()");
		// The key is read from oid after copyData, so copyData has to fill that field from the VO
		// first.
		copyData(vo);
		return new ConfigPK(oid);
	}//------------------------------------------------------------

	//--------------------------------------------------------------
	// public void ejbPostCreate(ConfigVO vo)
	//--------------------------------------------------------------
	/**
	 * Listener Post-Creación.
	 *
	 */
	public void ejbPostCreate(ConfigVO vo)
	{
		// Only logs. The VO was already applied in ejbCreate.
		SysLog.logLine(SysLog.DEBUG,"p01","ejb",getClass().getName()+".ejbPostCreate()");
	}//------------------------------------------------------------
}
