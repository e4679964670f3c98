package p01.exe.ejie.axis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.util.xtree.XTree;

/**
 * Process-wide cache of axis descriptors from table Ejes and of loaded axis data, both keyed by
 * appId.
 */
public class AxisManager
{
	private static AxisManager _manager = null;
	
	private Map aviableAxis = null;
	private Map loadedAxis = null;
	
	private AxisManager()
	{
		super();
	}

	/**
	 * Reads the descriptors on the first call that loads them. The methods that read or change the
	 * shared maps are synchronized on the instance.
	 */
	public static synchronized AxisManager getAxisManager() 
		throws AxisLoaderException 
	{
		if(AxisManager._manager == null)
		{
			// Solo se guarda la instancia si los descriptores se han cargado
			AxisManager manager = new AxisManager();
			manager._loadAviableAxisDescriptions();
			AxisManager._manager = manager;
		}

		return AxisManager._manager;
	}
	
	
	/** Devuelve un dicionario(AppID, AxisDescriptor ) con los objetos descriptores de los ejes disponibles en la aplicación
	 * @return Lista de los ejes disponibles, cada uno de ellos representado por un objeto AxisDescriptor
	 */
	public Map getAviableAxis() {
		return this.aviableAxis;
	}
	
	
	/** Obtiene el objeto AxisDescriptor que describe un eje dado su nombre
	 * @param axisName
	 * @return AxisDescriptor del eje
	 * @throws 	AxisNotFoundException si el eje no existe
	 */
	public synchronized AxisDescriptor getAxisDescriptor(String axisName)
		throws AxisNotFoundException
	{
		if(axisName == null)
			throw new IllegalArgumentException("AxisManager:getAxis(): El nombre del eje no puede ser nulo");

		if(this.aviableAxis == null)
		{
			throw new AxisNotFoundException("AxisManager:getAxis(): No se han definido ejes en la base de datos, revisa la tabla Axis de p01");
		}
			
		if(this.aviableAxis.get(axisName) == null)
		{
			throw new AxisNotFoundException("AxisManager:getAxis(): El eje "+axisName+" no existe, revisa la tabla Axis de p01");
		}
		
		return (AxisDescriptor)this.aviableAxis.get(axisName);				
	}
	
	/** Devuelve un dicionario(AppID, Object ) con los objetos que representan ejes en la aplicación
	 * @return 
	 */
	public Map getLoadedAxis() {
		return this.loadedAxis;
	}
	
	/**
	 * Loads the axis only if it is not cached; cached data is returned unchanged, not reread from
	 * its loader.
	 */
	public synchronized void reloadAxisData(String axisAppId) 
		throws AxisNotFoundException, AxisLoaderException   
	{
		//Control de errores. Comprobaciones iniciales
		if(axisAppId == null)
			throw new IllegalArgumentException("AxisManager:getAxis(): El nombre del eje no puede ser nulo");

		if(this.aviableAxis == null)
		{
			throw new AxisNotFoundException("AxisManager:reloadAxisData(): No se han definido ejes en la base de datos, revisa la tabla Axis de p01");
		}
			
		if(this.aviableAxis.get(axisAppId) == null)
		{
			throw new AxisNotFoundException("AxisManager:getAxis(): El eje "+axisAppId+" no existe, revisa la tabla Axis de p01");
		}

		//Descripcion del eje
		AxisDescriptor axisDesc = this.getAxisDescriptor(axisAppId);
		//Se descarta el eje cargado para que se vuelva a cargar
		if(this.loadedAxis != null)
			this.loadedAxis.remove(axisAppId);
		if(axisDesc.getAxisType() == AxisDescriptor.LIST_AXIS)
		{
			//Carga el eje de tipo lista si no esta cargado
			this.getListAxis(axisAppId);
		}
		else if(axisDesc.getAxisType() == AxisDescriptor.TREE_AXIS)
		{
			//Carga el eje de tipo arbol si no esta cargado
			this.getTreeAxis(axisAppId);
		}
		
	}

	//Descarta los ejes cargados y vuelve a cargar los descriptores
	public synchronized boolean reloadAllAxis()
	throws AxisLoaderException, AxisNotFoundException 
	{
		
		//Elimina los ejes cargados
		this.loadedAxis = null;

		//Vuelve a cargar los descriptores
		this._loadAviableAxisDescriptions();
		
		// Always true; failures arrive as exceptions. Cached axes are dropped first, so each is
		// reloaded on its next request.
		return true;
	}
	
	/** Obtiene el Map que representa los datos del eje solicitado, el metodo se asegura de que 
	 * el eje esté realmente cargado
	 * 
	 * @param axisAppId
	 * @return
	 * @throws AxisLoaderException
	 * @throws AxisNotFoundException
	 */
	public Map getListAxis(String axisAppId)
		throws AxisLoaderException, AxisNotFoundException  
	{
		Map map = null;

		try{
			// A null result passes the cast and is returned as null; only an object that is not a
			// Map is rejected.
			map = (Map)getAxis(axisAppId);
		}catch(ClassCastException e){
			throw new AxisLoaderException("AxisManager:getListAxis(): El eje "+axisAppId+" no es de tipo lista");
		}
		
		return map;
	}
	
	/** Devuelve un mapa (objeto Map) con clave la clave primaria del eje y como valor el 
	 * atributo que se le indique de cada registro del eje.
	 * 
	 * @param	axisAppId
	 * 		Indentificador de la aplicación del eje.
	 * @param	attributeName
	 * 		Nombre del atributo a recuperar.
	 * @return
	 * @throws	AxisLoaderException
	 * @throws	AxisNotFoundException 
	 */
	public Map getListAxisAsMap(String axisAppId,String attributeName)
		throws AxisLoaderException, AxisNotFoundException 
	{
		Map map = null;
		// Each value is cast to AxisElement; an attribute it lacks maps to null. Example: key "A"
		// whose element has x="1" gives {"A"="1"} for attributeName "x". A null list gives null.
		Map list = this.getListAxis(axisAppId);
		if(list != null){
			map = new HashMap();
			String k = null;
			Map.Entry e = null;
			Iterator i = list.entrySet().iterator();
			while(i.hasNext()){
				e = (Map.Entry)i.next();
				k =(String) e.getKey();
				map.put(
					k,
					((AxisElement)e.getValue()).get(attributeName));
			}
		}
		return map;
	}
	
	/** Obtiene el XTree que representa los datos del eje solicitado, el metodo se asegura de que 
	 * el eje esté realmente cargado
	 * 
	 * @param axisAppId
	 * @return
	 * @throws AxisLoaderException
	 * @throws AxisNotFoundException
	 */
	public XTree getTreeAxis(String axisAppId)
		throws AxisLoaderException, AxisNotFoundException  
	{
		XTree tree =null;

		try{
			// As in getListAxis, a null result passes the cast and is returned.
			tree =(XTree)getAxis(axisAppId);
		}catch(ClassCastException e){
			throw new AxisLoaderException("AxisManager:getTreeAxis(): El eje "+axisAppId+" no es de tipo arbol");
		}
		
		return tree;
	}

	//Devuelve el eje, cargandolo si no lo estaba
	public synchronized Object getAxis(String axisAppId)
			throws AxisNotFoundException, AxisLoaderException 
	{
		//Control de parámetros
		if(axisAppId == null)
			throw new IllegalArgumentException("AxisManager:getAxis(): El nombre del eje no puede ser nulo");

		if(this.aviableAxis == null)
		{
			throw new AxisNotFoundException("AxisManager:getAxis(): No se han definido ejes en la base de datos, revisa la tabla Axis de p01");
		}
			
		if(this.aviableAxis.get(axisAppId) == null)
		{
			throw new AxisNotFoundException("AxisManager:getAxis(): El eje "+axisAppId+" no existe, revisa la tabla Axis de p01");
		}
		
		// Created lazily here because reloadAllAxis resets it to null.
		if( this.loadedAxis == null )
			this.loadedAxis = new HashMap();
			
		Object axisObj = this.loadedAxis.get(axisAppId);
		if(axisObj == null)
		{			
			//No está cargado, lo cargo
			AxisDescriptor axisDesc = this.getAxisDescriptor(axisAppId);
			switch(axisDesc.getAxisType())
			{
				case AxisDescriptor.LIST_AXIS:
					axisObj = this._loadListAxis(axisDesc.getAppID(), axisDesc.getLoader(), axisDesc.getLoaderType());
					break;
				case AxisDescriptor.TREE_AXIS:
					axisObj = this._loadTreeAxis(axisDesc.getAppID(), axisDesc.getLoader(), axisDesc.getLoaderType());
					break;				
			}
			// Null results are not cached, so an axis whose loading yields null is attempted again
			// on every call.
			if(axisObj != null)
				this.loadedAxis.put(axisDesc.getAppID(), axisObj);
		}
		return axisObj;		
	}


	//Obtiene un dataMap a partir de la clase cargadora
	//TODO: Hay que aniadir la posibilidad de usar un EJBLoader
	private Map _loadListAxis(String axisAppId, String loaderClass, int loaderType) throws AxisLoaderException 
	{
		//Control de errores
		if(loaderClass == null)
		{
			throw new AxisLoaderException("AxisManager:_loadListAxis(): El nombre de la clase cargadora del eje es nulo, revisa la tabla Axis de p01");
		}
			
		Map dataMap = null;
		
		try {
			// Only BEAN_LOADER instantiates a class; any other loader type leaves dataMap null.
			if(loaderType == AxisDescriptor.BEAN_LOADER)
			{
				//Inicializa la clase con el loader
				IListAxisLoader iLoader = (IListAxisLoader)Class.forName(loaderClass).newInstance();
				dataMap = iLoader.loadListAxis(axisAppId);
			}
		}catch(ClassNotFoundException	cnf){
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): ClassNotFound: No se encuentra la clase cargadora: "+loaderClass+" del eje "+axisAppId+" : "+cnf.toString());
		} catch (InstantiationException ine) {
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): InstantiationException: No se pudo instanciar la clase cargadora: "+loaderClass+" del eje "+axisAppId+": "+ine.toString());
		} catch (IllegalAccessException	iae) {
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): IllegalAccess: Acceso ilegal en la clase cargadora "+loaderClass+" del eje "+axisAppId+": "+iae.toString());
		} catch (ClassCastException		cce){
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): La clase cargadora "+loaderClass+" del eje "+axisAppId+" no implementa el interfaz iAxisLoader "+" - "+cce.toString());
		} 

		return dataMap;
	}

	//Obtiene un xTree a partir de la clase cargadora
	//TODO: Hay que aniadir la posibilidad de usar un EJBLoader
	private XTree _loadTreeAxis(String axisAppId, String loaderClass, int loaderType)  
		throws AxisLoaderException 
	{
		//Control de errores
		if(loaderClass == null)
		{
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): El nombre de la clase cargadora del eje "+axisAppId+" es nulo, revisa la tabla Axis de p01");
		}
			
		XTree tree = null;
		
		try{
			// Only BEAN_LOADER instantiates a class; any other loader type leaves tree null.
			if(loaderType == AxisDescriptor.BEAN_LOADER)
			{
				//Inicializa la clase con el loader
				ITreeAxisLoader iLoader = (ITreeAxisLoader)Class.forName(loaderClass).newInstance();
				tree = iLoader.loadTreeAxis(axisAppId);
			}
		}catch(ClassNotFoundException	cnf){
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): ClassNotFound: No se encuentra la clase cargadora: "+loaderClass+" del eje "+axisAppId+" : "+cnf.toString());
		} catch (InstantiationException ine) {
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): InstantiationException: No se pudo instanciar la clase cargadora: "+loaderClass+" del eje "+axisAppId+": "+ine.toString());
		} catch (IllegalAccessException	iae) {
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): IllegalAccess: Acceso ilegal en la clase cargadora "+loaderClass+" del eje "+axisAppId+": "+iae.toString());
		} catch (ClassCastException		cce){
			throw new AxisLoaderException("AxisManager:_loadTreeAxis(): La clase cargadora "+loaderClass+" del eje "+axisAppId+" no implementa el interfaz iAxisLoader "+" - "+cce.toString());
		} 
		
		return tree;		
	}


	/** Obtiene de la tabla "Ejes" de p01 los descriptores de los ejes disponibles en la aplicación
	 */
	private void _loadAviableAxisDescriptions()
		throws AxisLoaderException 
	{	
		Connection con = null;
		PreparedStatement 	stmt = null;
		ResultSet			res = null;
		
		try{
			con = this._getConnection();
			
			//Prepara la consulta
			final String SQL_FETCH_CMD =
				"SELECT * FROM Ejes";
			stmt = con.prepareStatement(SQL_FETCH_CMD);
			
			res = stmt.executeQuery();
			
			//Carga los desciptores en el Map
			AxisDescriptor axisDesc;
			// Only a non-empty result replaces the map; with no rows the field keeps its previous
			// value, null on the first load.
			if(res.next())
			{
				this.aviableAxis = new HashMap();
				do{
					axisDesc = new AxisDescriptor();
					axisDesc.setOID(res.getString("OID"));
					axisDesc.setAppId(res.getString("appId"));
					// An out-of-range tipo or loaderType makes the setter throw
					// IllegalArgumentException, which the SQLException handler below does not
					// catch.
					axisDesc.setAxisType(res.getInt("tipo"));
					axisDesc.setName(res.getString("nombre"));
					axisDesc.setLoader(res.getString("loader"));
					axisDesc.setLoaderType(res.getInt("loaderType"));
					axisDesc.setDescription("Castellano",res.getString("descripcionCastellano"));
					axisDesc.setDescription("Euskera",res.getString("descripcionEuskera"));
					
					// Rows sharing an appId overwrite each other; the last one read wins.
					this.aviableAxis.put(axisDesc.getAppID(), axisDesc);
				}while(res.next());
			}

			
		}catch(SQLException e){
			// Cleared so that later lookups throw AxisNotFoundException.
			this.aviableAxis = null;
			throw new AxisLoaderException("AxisManager:_loadAviableAxisDescriptions(): Error al intentar cargar los ejes disponibles de la base de datos: "+e.toString());
		}finally{
			//Cierra todas las conexiones abiertas
			try{
				// Closed in reverse order of opening; a close failure is only logged, never
				// rethrown.
				if(res != null) res.close();
				if(stmt != null) stmt.close();
				if(con != null) con.close();
			} catch(SQLException se){ //Error al liberaar los recursos
				SysLog.logLine(SysLog.EXCEPTION, "p01","AxisManager:_loadAviableAxisDescriptions(): Error general de base de datos: "+se.toString());
			}			
		}// finally 
	}
	
	private Connection _getConnection()
		throws SQLException
	{
		Connection con = SQLHelpper.getConnection("p01","axisManager");
		// Converted to SQLException so the caller's single handler also covers a missing
		// connection.
		if(con == null)
			throw new SQLException(EjieException.composeText("No se ha podido obtener una conexión a la base de datos de ejes"));
		
		return con;
	}
		
}
