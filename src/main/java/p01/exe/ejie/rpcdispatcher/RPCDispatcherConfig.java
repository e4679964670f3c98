package p01.exe.ejie.rpcdispatcher;

import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Esta clase encapsula los datos de configuracion de un RPCDispatcher
 *
 */
public class RPCDispatcherConfig
{
	/** Nombre del executor por defecto */
	public String defaultExecutor = null;
	
	/** Tabla de modulos */
	public Map modules = null;
	
	/** Indica si usa token */
	public boolean usesToken = false;
	
	/** Indica si verifica la existencia de una sesion valida */
	public boolean checkSession = false;
	
	/** Pagina a la cual redirigir si no existe una sesion valida */
	public String noSessionPage = null;
	
	public RPCDispatcherConfig ()
	{
	}
	
	/**
	 * Retorna la clase ejecutor asociada al modulo indicado
	 * 
	 * @param moduleName Nombre del modulo
	 * 
	 * @return la clase ejecutor, null si no existe el modulo
	 * @exception IllegalStateException si no se han cargado los modulos
	 */
	public String getModuleExecutor (
		String moduleName
	)
	{
		// Null modules means no configuration was loaded, and that is an error. An unknown or
		// empty module name is not an error and gives null.
		if (modules == null)
		{
			throw (new IllegalStateException (EjieException.composeText ("No se han cargado datos de modulos")));
		}
		if (moduleName == null || moduleName.length () <= 0)
		{
			return (null); 
		}
		else
		{
			RPCModule module = (RPCModule) modules.get (moduleName);
			return (module != null ? module.executor : null);
		}
	}
	
	/**
	 * Retorna el nombre del modulo que usa el ejecutor por defecto
	 * 
	 * @return nombre del modulo por defecto, null == ninguno
	 */
	public String getDefaultExecutorModuleName (
	)
	{
		 // defaultExecutor holds a module name, not a class name. getDefaultExecutorClassName
		 // resolves it through the modules table.
		 return (defaultExecutor);
	}	
	
	/**
	 * Retorna la clase del ejecutor por defecto
	 * 
	 * @return clase ejecutor del modulo por defecto
	 */
	public String getDefaultExecutorClassName (
	)
	{
		 // Gives null when no default is set or when the default names no loaded module. Throws
		 // IllegalStateException when modules was never loaded.
		 return (getModuleExecutor (defaultExecutor));
	}	

	/**
	 * Retorna un XML con los datos de configuracion del request dispatcher
	 *		
	 * @return String conteniendo la informacion de la configuracion actual
	 */
	
	public String toXML (
	)
	{
        Iterator it;
		XMLNode root, node, subnode;
		
		root = new XMLNode ("rpcDispatcherConfig");
		
		// Parte de modulos
		if (modules != null)
		{
			node = new XMLNode ("modules");
			node.addAttribute ("default",defaultExecutor);
			
            // Module order in the output follows the map's iteration order, which is unspecified
            // for the HashMap the loader builds.
            for (it = modules.values ().iterator (); it.hasNext ();)
            {
				RPCModule module = (RPCModule) it.next ();
				subnode = new XMLNode ("module");
				subnode.addSubNode (new XMLNode ("name",module.name));
				subnode.addSubNode (new XMLNode ("executor",module.executor));
				subnode.addSubNode (new XMLNode ("errorPage",module.errorPage));
				node.addSubNode (subnode);
            }
			
			root.addSubNode (node);
		}
		
		// Retorna lo solicitado
		return (root.toString ());
	}
}
