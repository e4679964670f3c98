package p01.exe.ejie.rpcdispatcher;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.util.XMap;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * 
 * Servlet que hace de entrada para las llamadas RPC del cliente. 
 * La entrada de datos puede llegar de varias formas, entre ellas:
 * 
 * 1. Sintaxis de llamada a traves del XML RCP 
 * -------------------------------------------------------------
 * <RPC module='demo'>
 * 		<return xmlQuery='/USUARIOS' />		
 *		<function name='buscarUsuario'>
 *			<parameter name='codigo'></parameter>
 *		</function>
 *		<function name='return' />
 * </RPC>
 * 
 * 
 * 2. Sintaxis de llamada a traves del XML RCP LLAMADA INDIRECTA
 * -------------------------------------------------------------
 * http://aplicacion.example/RPCDispatcher/RPC?module=demo&function=buscarUsuario&param1=autor&param2=execute&rpcContext=xmlQuery&rpcValue=/USUARIOS
 * 
 */
public class RPCDispatcherServlet extends HttpServlet
{
	RPCDispatcherConfig rpcDispatcherConfig = null;

		
	public void init(ServletConfig config) throws ServletException 
	{

		super.init(config);
		try
		{

			String configFilePath = config.getInitParameter("configFilePath");
			if (configFilePath == null)
			{
				
				String fichPropAplicacion = config.getInitParameter("appCode");
				
				if (fichPropAplicacion == null)
					throw new ServletException(EjieException.composeText("No se ha definido el parámetro de inicio del servlet 'appCode' que indica el codigo de aplicación y que sirve para localizar el fichero de configuración del servlet rpc"));
			
				
				configFilePath =XMLProperties.getProperty(fichPropAplicacion, "rpcDispatcher/configFilePath");
				
				if (configFilePath == null)
					throw new ServletException(EjieException.composeText("No se ha definido la propiedad configFilePath en el fichero properties de la aplicacion " + ((fichPropAplicacion != null)?fichPropAplicacion:"")));
				
			}

		
			
			// no se ha podido localizar el fichero de configuración
			if (configFilePath == null)
				throw new ServletException(EjieException.composeText("No se ha definido el parametro de inicio del servlet 'configFilePath' o 'appCode' que permiten la localización del fichero de configuracion del servlet rpc"));
				
			this.rpcDispatcherConfig = new RPCDispatcherConfigLoader().load( new FileInputStream(configFilePath) );

				

		}
		catch(IOException io)
		{
			throw new ServletException(EjieException.composeText("No se encuentra el fichero de propiedades o el fichero de configuracion de modulos:\r\n" + io.toString()),io); 
		}
		catch(SAXException sax)
		{
			throw new ServletException(EjieException.composeText("Error al parsear el fichero de configuración de modulos:\r\n" + sax.toString()),sax);
		}

		// recargar el fichero de properties
		XMLProperties.reload();
		SysLog.reset();
		
		try
		{
			
			
			RPCContext context = new RPCContext();
			context.rpcCall = null;
			context.application = config.getServletContext();
			context.request = null;
			context.response = null;
			
			String clazz = this.rpcDispatcherConfig.getDefaultExecutorClassName();

			if (clazz != null)
		    {
		        Class defaultExecutor = Class.forName(clazz);
		        RPCExec defExec = (RPCExec)defaultExecutor.newInstance();

		        if (defExec != null)
		        {
		    		SysLog.logLine("p01", "rpcDispatcher", "Inicializando rpc globalmente " + clazz);	        	
		        	
		            defExec.setRPCContext(context);
		            defExec.initialize(context);
		        }
		    }			
			
			// se recorre el conjunto de modulos definidos
			Collection modules = this.rpcDispatcherConfig.modules.values();
			Iterator iterator = modules.iterator();
			while (iterator.hasNext())
			{
				RPCModule module = (RPCModule)iterator.next();
				
				
				// para no se inicializar dobre el modulo por defecto, ya que en el punto anterior ya se inicializo
				if (module.name.equalsIgnoreCase(this.rpcDispatcherConfig.getDefaultExecutorModuleName()))
				{
					continue;
				}
				
				
				clazz = this.rpcDispatcherConfig.getModuleExecutor(module.name);
				
				if (clazz != null)
			    {
					Class executor = Class.forName(clazz);
					RPCExec exec = (RPCExec)executor.newInstance();

			        if (exec != null)
			        {
			        	
					    SysLog.logLine("p01", "rpcDispatcher", "Inicializando modulo " + module.name);
					    exec.setRPCContext(context);
					    exec.initialize(context);
			        }
		    	}
	    	}
		}
		catch(ClassNotFoundException cnf)
		{
			throw new ServletException(EjieException.composeText("No se encuentra la clase:\r\n " + cnf.getMessage()),cnf);
		}
		catch(InstantiationException ie)
		{
			throw new ServletException(EjieException.composeText("No se ha podido instanciar la clase:\r\n" + ie.getMessage()),ie);
		}
		catch(RPCException rpc)
		{
			SysLog.logLine(SysLog.EXCEPTION, "p01", "rpcDispatcher", rpc.getDetailedMessage());
			throw new ServletException(EjieException.composeText("Error RPC:\r\n" + rpc.getMessage()),rpc);
		}
		catch(IllegalAccessException e)
		{
			throw new ServletException(EjieException.composeText("Acceso ilegal al metodo initialize:\r\n" + e.getMessage()),e);
		}
		catch(Exception e)
		{
			throw new ServletException(EjieException.composeText("Error desconocido en la inicializacion:\r\n" + e.getMessage()),e);
		}
		
		this.getServletContext().setAttribute("RPCDispatcherInitialized", "true");

	}

	/**
	 * Destroy method for servlet.
	 */
	public void destroy() 
	{
	}
	
	/**
	 * Processes requests for <code>HTTP<code> <code>GET<code> methods.
	 * 
	 * @param request  the <code>HttpServletRequest<code> request object
	 * @param response the <code>HttpServletResponse<code> response object
	 * @throws ServletException if a servlet exception occurs
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException 
	{
		SysLog.logLine(SysLog.INFO, "p01", "\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		SysLog.logLine(SysLog.INFO, "p01", "> LLAMADA RPC (GET) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
		
		this.processRequest(request, response);

		SysLog.logLine(SysLog.INFO, "p01", "< FIN LLAMADA RPC (GET)");
		SysLog.logLine(SysLog.INFO, "p01", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
	}

	/**
	 * Processes requests for <code>HTTP<code> <code>POST<code> methods.
	 * 
	 * @param request  the <code>HttpServletRequest<code> request object
	 * @param response the <code>HttpServletResponse<code> response object
	 * @throws ServletException if a servlet exception occurs 
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException
	{
		SysLog.logLine(SysLog.INFO, "p01", "\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		SysLog.logLine(SysLog.INFO, "p01", "> LLAMADA RPC (POST) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
		
		this.processRequest( request, response );
		
		SysLog.logLine(SysLog.INFO, "p01", "< FIN LLAMADA RPC (POST)");
		SysLog.logLine(SysLog.INFO, "p01", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
	}

	/**
	 * Returns a short description of the servlet.
	 */
	public String getServletInfo() 
	{
		return "Servlet RPCDispatcher by John Smith (ACME-DEV)";
	}
	

	/**
	 * Processes requests for both <code>HTTP<code> <code>GET<code> and <code>POST<code>
	 * methods.
	 * 
	 * @param request  the <code>HttpServletRequest<code> request object
	 * @param response the <code>HttpServletResponse<code> response object
	 * @throws ServletException if a servlet exception occurs 
	 */
	protected void processRequest( HttpServletRequest request, HttpServletResponse response ) 
	throws ServletException 
	{
		
		System.out.println("@============================================================");
		System.out.println("@ RPC CALL PROCESS REQUEST :...... " + this.getClass().getName());
		System.out.println("@=============================================================");
		
    	// sin session valida, cuando la configuracion la exige, no hay recarga ni llamada
    	boolean sinSession = this.rpcDispatcherConfig.checkSession && request.getSession(false) == null;

    	// se comprueba si el servlet ha sido recargado forzosamente; la recarga exige la misma session que una llamada
    	String reload = request.getParameter("reload");
    	if (reload != null && reload.equalsIgnoreCase("true") && !sinSession)
    	{
			try
			{
		    	SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "Forzando inicializacion!!!!");
				this.init(this.getServletConfig());			    		
	    		ServletOutputStream out = response.getOutputStream();
	    		out.println("<html><body><h1>Servlet Recargado</h1></body></html>");
	    		out.flush();
	    		out.close();
	    		return; 			
			}
			catch (ServletException se)
			{
				throw new ServletException("Error al forzar la inicialización del RPCDispatcher:\r\n" + se.getMessage());
			}
			catch(java.io.IOException ioe)
			{
				throw new ServletException("Error al escribir la salida del RPCDispatcher:\r\n" + ioe.toString());
			}
    	}
    	
		System.out.println("@2.Comprobacion de la session.........");
    	// si la propiedad checkSession de la configuracion del dispatcher esta activa, se verifica si existe session
    	//  y sino redirigir a la página de error
		if  (sinSession)
    	{
			SysLog.logLine(SysLog.INFO, "p01", "rpcDispatcher", "\r\n\r\nComprobar Session (CheckSession Dispatcher):'" + this.rpcDispatcherConfig.checkSession + "'\r\n\r\n");
			SysLog.logLine(SysLog.INFO, "p01", "rpcDispatcher", "\r\n\r\nComprobar Session (request.getSession(false)):'" + ((request.getSession(false) == null )? "Sesion False is Null" :"Sesion False is Not Null") + "'\r\n\r\n");
			System.out.println("===>this.rpcDispatcherConfig.checkSession : "+this.rpcDispatcherConfig.checkSession);
			System.out.println("===>(request.getSession(false): "+ request.getSession(false));
			System.out.println("===> ¿Request null ?:" + (request == null));
			try
			{
	    		RPCContext outContext = new RPCContext();

		    	// pagina a la que se redirigira si la session de usuario ha caducado
		    	outContext.targetPage = this.rpcDispatcherConfig.noSessionPage;

		    	// si no se ha definido la página destino se indica que la session ha caducado
		    	if (outContext.targetPage == null)
		    	{
	    			System.out.println("Punto 1 outContext.targetPage"+ outContext.targetPage);
	    			System.out.println("outContext.targetPage"+ outContext.targetPage);
		    		SysLog.logLine(SysLog.INFO, "p01", "rpcDispatcher", "\r\n\r\nLa session de usuario ha caducado\r\n\r\n");
		    		response.getOutputStream().print("<html><body><h1>Su sesión de usuario ha caducado...</h1></body></html>");
	    			System.out.println("Su sesión de usuario ha caducado......Redirigiendo a: "+ outContext.targetPage);
		    	}
		    	else
		    	{
	    			System.out.println("Punto 2 outContext.targetPage"+ outContext.targetPage);
	    		
		    		// hay que redirigir!!
		    		SysLog.logLine(SysLog.INFO, "p01", "rpcDispatcher", "\r\n\r\nLa session de usuario ha caducado. Redirigiendo a la página '" + outContext.targetPage + "'\r\n\r\n");
		    		this._redirect(request, response, outContext);
		    	}
			}
			catch (Exception e)
			{
			}
    		return;
    	}

    	boolean validToken = true;
    	System.out.println("2Comprobacion del token......");
    	
    	if (this.rpcDispatcherConfig.usesToken)
    	{
    		// se comprueba el token
    		validToken = RPCTokenManager.isTokenValid(request);
    		
    	}
    	
    	if (validToken)
    	{
	    	SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "El token de la llamada RPC es valido.");
		}
    	else
    	{
	    	SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "El token de la llamada RPC NO es valido!!!\r\nSe ha intentado ejecutar de nuevo la llamada sin que se haya terminado de ejecutar la anterior (resubmit del formulario)");
    	}

    	System.out.println("3.Servicio de la llamada");
    	
		// token valido, ahora se procesa la llamada RPC como tal
		try
		{
	    	if (validToken)
	    		this._processRequest(request, response);
	    }
		catch(RPCException rpc)
		{
			// comprobar si en el contexto de la llamada RPC hay referencia a una página de error para redirigir hacia ella.
			
			// se muestra el detalle de la excepcion en el log
			SysLog.logLine(SysLog.EXCEPTION, "p01", "rpcDispatcher", rpc.getDetailedMessage());
			
			// si se ha conseguido crear contexto, la llamada y el modulo de la llamada
			if (rpc.context != null && rpc.context.rpcCall != null && rpc.context.rpcCall.getModule() != null)
			{
				// se obtiene el modulo para consultar su pagina de error (si existe)
				RPCModule module = (RPCModule)this.rpcDispatcherConfig.modules.get(rpc.context.rpcCall.getModule());
				
				// si el modulo tiene definida una pagina de error, se la asignamos al contexto para redirigir a ella
				if (module != null && module.errorPage != null)
				{
					// se guarda la excepcion como atributo de la request
					request.setAttribute("p01.exe.ejie.rpcdispatcher.EXCEPTION", rpc);
					
	    			// se compone la cadena con los datos que llegan en la peticion para pasarlos a la pagina de error
	    			String queryUrl ="";
	    			String coma ="";					    				
	    			
	    			for (Enumeration enume = request.getParameterNames(); enume.hasMoreElements();)
	    			{
	    				String param = (String)enume.nextElement();					    			
	       				queryUrl+= param+"="+URLEncoder.encode(request.getParameter(param), StandardCharsets.UTF_8);
	       				if (enume.hasMoreElements())
	       					queryUrl +="&";					    			
	    			}

					rpc.context.targetPage = module.errorPage + "?" +queryUrl;
					
	    			// se redirige hacia la pagina de error
					try
					{
	    				this._redirect(request, response, rpc.context);
					}
					catch(RPCException rpc2)
					{
						throw new ServletException(EjieException.composeText("Error en la llamada del modulo ejecutor " + rpc2.context.rpcCall.getModule() + ":\r\n" + rpc2.getMessage()),rpc2);
					}
				}
				else
					throw new ServletException(EjieException.composeText("Error en la llamada del modulo ejecutor " + rpc.context.rpcCall.getModule() + ":\r\n" + rpc.getMessage()),rpc);
			}
			else
			{
	    		SysLog.logLine(SysLog.EXCEPTION, "p01", "rpcDispatcher", rpc.getMessage());
	    		String moduleName = (rpc.context != null && rpc.context.rpcCall != null) ? rpc.context.rpcCall.getModule() : null;
				throw new ServletException(EjieException.composeText("Error en la llamada del modulo ejecutor:\r\n" + moduleName + ":\r\n" + rpc.getMessage()),rpc);
			}
		}
	}


	private void _processRequest(HttpServletRequest request, HttpServletResponse response) 
	throws RPCException 
	{
		System.out.println("==================");
		System.out.println("@@_processRequest ");
		System.out.println("==================");
		
		RPCCall rpcCall = null;
		Map protocolData = null;

		// en caso de que haya thread name
		String threadName = request.getParameter("thread");
		
		// se comprueba que llamada se ha recibido:
		// --> La llamada es de tipo XML RPC ??
		String xmlRPCString = request.getParameter("xmlRPC");
		
		if (xmlRPCString != null)
		{
	System.out.println("---- METODO TIPO 1 DE LLAMADA (Llamada RPC XML)");
	System.out.println("xmlRPC:" + xmlRPCString);

			try
			{				
				rpcCall = new RPCCall();
				
				rpcCall.loadFromXML( new InputSource(new StringReader(xmlRPCString)) );
			
				protocolData = this._getProtocolData(request, RPCConstants.INVOKE_METHOD_RPC);
			}
			catch(SAXException sax)
			{
				throw new RPCException("Error al parsear la llamada RPC XML:\r\n " + sax.toString());
			}
		}
		else
		{
			// no se trata de una llamada tipo 1
			// dado que no es de tipo 1 se comprueban parametros: module y function. (location)
      
			String moduleCode = request.getParameter("module");
			String functionName = request.getParameter("function");

			// la llamada es de tipo location ?
			if (moduleCode != null && functionName != null) // es una llamada tipo location
			{
	System.out.println(" // ---- METODO TIPO 2 DE LLAMADA (Llamada RPC en la URL)");
				//significa que los parametros de la llamada se indican en el querystring
				// module=autor&function=buscarAutor&param1=codigo (no es el module="demo")
		
				rpcCall = new RPCCall();

				// indicar el path del modulo
				rpcCall.setModule(moduleCode);

				// crear el objeto funcion
				RPCFunction function = new RPCFunction();
				function.setName(functionName);

				Map priorityQueryString = new HashMap(); // colleccion de parametros param1,param2,param2
				Enumeration enume = request.getParameterNames();

				while( enume.hasMoreElements() )
				{
					String parameterName = (String)enume.nextElement();

					// se descartan los parametros module y function
					if ( !parameterName.equalsIgnoreCase("module") && !parameterName.equalsIgnoreCase("function") )
					{
						// PARAMETROS
						// => param1, param2... 
						if (parameterName.startsWith("param"))
						{
							priorityQueryString.put(parameterName,request.getParameter(parameterName));
						}
					}
				}

				if (priorityQueryString.size() > 0)
				{
					// se recorren todos los parametros posibles
					for (int i=1;i<=priorityQueryString.size();i++)
					{
						String varQ = "param"+i;							
						// solo se añaden los parametros cuyo nombre corresponde a la posicion i - param1, param2....
						if ( priorityQueryString.keySet().contains(varQ) )
						{
							function.putParameter(new RPCParameter(varQ, RPCConstants.DATATYPES[RPCConstants.DATATYPE_String], (String)priorityQueryString.get(varQ)) );	
						}
					}
				}
				// se incluye la función en el objeto RPCCall para su proceso 
				rpcCall.addFunction(function);

				// se recogen los parametros adicionales (campos protocolData) de tal manera se pasaran al metodo ejecutor de la clase principal del modulo.
				protocolData = this._getProtocolData(request,RPCConstants.INVOKE_METHOD_URL);
			}
			else
			{
				if (moduleCode != null)
				{
    				// se trata de una llamada RPC mediante URL type => http://xxxxx/rpcDispatcher/?module=submoduo (el module no será "demo")
				
					rpcCall = new RPCCall();

					// indicar el path del modulo
					rpcCall.setModule(moduleCode);

					// se recogen los parametros adicionales (campos protocolData) de tal manera se pasaran al metodo ejecutor de la clase principal del modulo.
					protocolData = this._getProtocolData(request,RPCConstants.INVOKE_METHOD_MODULE);
				}
				else
				{
					// se trata de una llamada RPC mediante URL sin parametros adicionales.
				
					rpcCall = new RPCCall();

					// indicar el nombre del modulo (por defecto es el raiz)
					rpcCall.setModule(this.rpcDispatcherConfig.getDefaultExecutorModuleName());

					// se recogen los parametros adicionales (campos protocolData) de tal manera se pasaran al metodo ejecutor de la clase principal del modulo.
					protocolData = this._getProtocolData(request,RPCConstants.INVOKE_METHOD_SERVLET);
				}
			}
		}
		

System.out.println("@ 2. =================== _processRequest : EJECUTAR LA LLAMADA RPC ========================");
		// hasta aqui ha llegado un rpcCall ya definido, de algún tipo. Habremos de ejecutarlo
		if (rpcCall != null)
		{

			// volcar el contenido del XML de la llamada al log (si lo requiere)
			SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", this._printRPCDebugInfo(rpcCall, protocolData));

			// crear el objeto RPCContext
			RPCContext context = new RPCContext();

			// añadir la referencia al a llamada
			context.rpcCall = rpcCall;

			// añadir referencia a al objeto application
			context.application = this.getServletContext();
			
			// establecer la referencia a los objetos de request y response
			context.request = request;
			context.response = response;
			
			// establecer los atributos obtenidos del protocolo
			context.protocolData = protocolData;

			// para que navegue correctamente por las paginas, thread, xmlRpc
			context.threadName = threadName;

			if (context.protocolData == null)
				context.protocolData = new XMap();
			
			// empezamos a trabajar en la ejecución del RCP

			Class rpcExecClass = null;

			// objeto ejecutor del modulo principal solicitado en la llamada inicial
			RPCExec rpcExec = null;

			// instanciar el modulo ejecutor
			if (rpcCall.getModule() != null)
			{

				// se localiza y se instancia
				String moduleExecutorClassName = this.rpcDispatcherConfig.getModuleExecutor(rpcCall.getModule());
				if (moduleExecutorClassName != null)
				{
					try
					{
						rpcExecClass = Class.forName(moduleExecutorClassName);

						// se instancia el objeto ejecutor
						rpcExec = (RPCExec)rpcExecClass.newInstance();

						if (rpcExec == null)
						{
							throw new RPCException("No se ha podido instanciar el ejecutor '" + moduleExecutorClassName + "' del modulo '" + rpcCall.getModule() + "'");
						}
						else
						{

							// asignar una referencia al objeto RPCContext en el ejecutor
							rpcExec.setRPCContext(context);
						}

					} 
					// La clase no existe
					catch (ClassNotFoundException cnf)
					{
						context.throwRPCException("Error al procesar la llamada RPC: La clase ejecutora del modulo '" + rpcCall.getModule() + "' no existe", cnf);
					}
					// No se puede instanciar
					catch (InstantiationException ie)
					{
						context.throwRPCException("Error al procesar la llamada RPC: La clase ejecutora del modulo '" + rpcCall.getModule() + "' no se puede instanciar'", ie);
					}
					// Excepcion de acceso ilegal
					catch (IllegalAccessException ec)
					{
						context.throwRPCException("Error al procesar la llamada RPC: La clase ejecutora del modulo '" + rpcCall.getModule() + "' no se puede acceder a la clase (acceso ilegal)'", ec);
					}
				}
				else
				{
					context.throwRPCException("El modulo '" + rpcCall.getModule() + "' no esta bien definido, falta la clase ejecutora. Revisa el fichero XML de configuracion");	
				}
			}
			else
			{
				context.throwRPCException("No se ha definido el modulo en la llamada RPC");
			}

			Collection functions = rpcCall.getFunctions(); 
			// si la llamada no trae funciones se llama al metodo service del ejecutor
			if (functions != null)
			{
				// se procesa un conjunto de funciones sobre el mismo objeto ejecutor correspondiente al RPC solicitado.
				Iterator functionIterator = functions.iterator();
				while (functionIterator.hasNext())
				{
					RPCFunction function = (RPCFunction)functionIterator.next();
					Method calledMethod = null;
					Object result = null;

					// comprobación de validez del nombre de la función
					if (function.getName() == null)
					{
						context.throwRPCException("El nombre del metodo a invocar es nulo");
					}

					try 
					{
						// se muestran los metodos de la clase ejecutora
						SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", this._printReflectionDebugInfo(rpcExecClass));
					
						// localizar el metodo enlazando la funcion con el nombre de la misma en el RPC.
						calledMethod = rpcExecClass.getMethod(function.getName(),function.getParameterTypesArray());

						SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "Ejecutando metodo: " + calledMethod.toString());
						result = calledMethod.invoke(rpcExec,function.getParameterValuesArray());
					
					}
					catch (NoSuchMethodException nsme)
					{
						context.throwRPCException("Error al procesar la llamada RPC: No existe el metodo '" + function.getSignature() + "' en el modulo '" + rpcCall.getModule() + "'", nsme);
					}
					catch (IllegalAccessException ia)
					{
						context.throwRPCException("Error al procesar la llamada RPC: No se puede acceder al método '" + function.getSignature() + "' en el modulo '" + rpcCall.getModule() + "'", ia);
					}
					catch (InvocationTargetException ite)
					{
						if (ite.getTargetException() instanceof RPCException)
						{
							throw (RPCException)ite.getTargetException();
						}
						else
						{
							context.throwRPCException("Error al procesar la llamada RPC: El metodo '" + function.getSignature() + "' en el modulo '" + rpcCall.getModule() +"' ha lanzado una excepcion'", ite.getTargetException());
						}
					}
					catch (Exception e)
					{
						if (e instanceof RPCException)
						{
							throw (RPCException)e;
						}
						else
						{
							context.throwRPCException("Error desconocido en la llamada a funcion '" + function.getSignature() + "' del modulo '" + rpcCall.getModule() + "'", e);
						}
					}

					// se guarda el objeto resultante, de cara a ser utilizado en una llamada posterior
					context.previousCallsResults.push(result);
				}
			}
			else
			{
				try 
				{
					SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "Llamando a metodo service del modulo: " + rpcCall.getModule());
					rpcExec.service();
				}
				catch (Exception e)
				{
					context.throwRPCException("Error desconocido en la llamada a service del módulo '" + rpcCall.getModule() + "'", e);
				}
			}
	        
	        
	        // si el RPC utiliza token se genera uno nuevo
	        if (this.rpcDispatcherConfig.usesToken)
	        	context.token = RPCTokenManager.generateToken(request);

System.out.println("@======== REDIRIGIR A LA PAGINA DE SALIDA O DEVOLVER =============");			
			
			// redirigir a la pagina de salida
			this._redirect(request, response, context);
		}
	}

	/**
	 * Redirige a la pagina indicada en el contexto   
	 */
	private void _redirect(HttpServletRequest request, HttpServletResponse response, RPCContext context) throws RPCException
	{
		if (context == null)
			throw new RPCException("El contexto de la llamada NO puede ser nulo");

		request.setAttribute("p01.exe.ejie.rpcdispatcher.CONTEXT", context);

		if (context.targetPage != null)
		{
			SysLog.logLine(SysLog.DEBUG, "p01", "rpcDispatcher", "Redirecting... " + context.targetPage);
			try
			{
				
				if (context.targetPage.startsWith("http://") || context.targetPage.startsWith("https://") || context.absoluteRedirect)
				{
					response.sendRedirect(context.targetPage);
				}
				else if ((context.targetPage.startsWith("/")) && (context.targetPage.indexOf('/',1)>1)) // pagina de otro contexto de aplicacion
				{
					String contextPath = context.targetPage.substring(0, context.targetPage.indexOf("/",1));
					String path = context.targetPage.substring(context.targetPage.indexOf("/",1));

					ServletContext targetContext = this.getServletContext().getContext(contextPath);
					targetContext.getRequestDispatcher(path).forward(request, response);
				}
				else
				{
					RequestDispatcher req = request.getRequestDispatcher(context.targetPage); 
					if (req != null)
						req.forward(request, response);
					else
						throw new ServletException(EjieException.composeText("Error al obtener un request dispatcher")); 
					
				}
			}
			catch (IOException io)
			{
				// error al redirigir a la pagina "pagina"
				context.throwRPCException("Error al redirigir a la pagina '" + context.targetPage + "'", io);
			}
				
			catch (IllegalStateException ils)
			{
				// error al redirigir a la pagina "pagina"
				context.throwRPCException("Error al redirigir a la pagina '" + context.targetPage + "'", ils);
			}
			catch (ServletException se)
			{
				// error al redirigir a la pagina "pagina"
				context.throwRPCException("Error al redirigir a la pagina '" + context.targetPage + "'", se);
			}
			catch (Exception e)
			{
				// error al redirigir a la pagina "pagina"
				context.throwRPCException("Error al redirigir a la pagina '" + context.targetPage + "'", e);
			}
		}
		else
		{
			// en este caso no se va a saltar a ninguna página, por lo que si existe un "resultado de último return" se devolvera al cliente
			// de este metodo. (En caso de no existir salida se devolverá directamente el código de respuesta 200)
			try
			{
				// obtener el último resultado de la llamada
				Object lastResult = null;
				
				if (context.previousCallsResults != null && context.previousCallsResults.size() > 0)
					lastResult = context.previousCallsResults.peek();

				PrintWriter pw = response.getWriter();
				if (lastResult != null)
					pw.println(lastResult.toString());
	
				pw.flush();
				pw.close();
			}
			catch(IOException ioe)
			{
				context.throwRPCException("Error al devolver el resultado de la llamada", ioe);
			}
		}
	}

	/**
	 * Devuelve un Map con el contenido de cada campo pasado como parametro del request MENOS los parametros definidos por el protocolo RPC
	 * 
	 * FIXME EL $TABLA=USUARIOS también es InfoRPC y tendría el mismo tratamiento que el que se hace a los parametros reservados del protocolo (InputRecord ?)
	 *  
	 * Quitamos TODOS los campos correspondientes al módulo y función de la url.
	 * @param request
	 * @param type tipo de llamada
	 * @return el Map con los parametros o null si no hay ninguno
	 */
	private Map _getProtocolData(HttpServletRequest request, int type)
	{
		Map queryMap = new HashMap();
		if (request.getParameterNames() != null)
		{
			String parameterName = null;
			Enumeration parameterNames = null;

			// si la llamada era XML RPC
			switch(type)
			{
				// From RPC XML
				case RPCConstants.INVOKE_METHOD_RPC:
					parameterNames = request.getParameterNames();
					while( parameterNames.hasMoreElements() )
					{
						parameterName = (String)parameterNames.nextElement();
						if (parameterName.equals("xmlRPCProtocolData"))
						{
							String protocolData = request.getParameter(parameterName);
							if (protocolData != null && protocolData.length() > 0)
							{
								XMap protocolDataXMap = new XMap(request.getParameter(parameterName));
								if (protocolDataXMap != null)
									queryMap.putAll( protocolDataXMap );
							}
						}
						else if (!parameterName.equals("RPCToken") && !parameterName.equals("xmlRPC") && !parameterName.equals("thread"))
						{
							queryMap.put(parameterName, request.getParameter(parameterName));			    			
						}
					}
					break;
				// location
				case RPCConstants.INVOKE_METHOD_URL:
					parameterNames = request.getParameterNames();
					while( parameterNames.hasMoreElements() )
					{
						parameterName = (String)parameterNames.nextElement();
						if (!parameterName.equals("RPCToken") && !parameterName.equals("thread") && !parameterName.equals("module") && !parameterName.equals("function") && !parameterName.startsWith("param"))
						{
							queryMap.put(parameterName, request.getParameter(parameterName));			    			
						}
					}
					break;
				// module
				case RPCConstants.INVOKE_METHOD_MODULE:
					parameterNames = request.getParameterNames();
					while( parameterNames.hasMoreElements() )
					{
						parameterName = (String)parameterNames.nextElement();
						if (!parameterName.equals("RPCToken") && !parameterName.equals("thread") && !parameterName.equals("module"))
						{
							queryMap.put(parameterName, request.getParameter(parameterName));			    			
						}
					}
					break;
				// raiz (sin seteo)
				case RPCConstants.INVOKE_METHOD_SERVLET:
					parameterNames = request.getParameterNames();
					while( parameterNames.hasMoreElements() )
					{
						parameterName = (String)parameterNames.nextElement();
						if (!parameterName.equals("RPCToken") && !parameterName.equals("thread"))
						{
							queryMap.put(parameterName, request.getParameter(parameterName));			    			
						}
					}
					break;
			}
		}
		
		return ((queryMap.size() == 0)?null:queryMap);
	}
    
	
	private String _printReflectionDebugInfo(Class executor)
	{
		StringBuffer sb = new StringBuffer();
		Method[] methods = executor.getMethods();
		sb.append("Lista de metodos de la clase ejecutora: " + executor.getName() + ":\r\n");
		for (int i=0;i<methods.length;i++)
		{
			Method method = methods[i];
			sb.append("\t" + method.toString() + "\r\n");
		}
		
		return sb.toString();
	}
    
	
	/**
	 * Compone el contenido del objeto RPCCall pasado como parametro para volcarlo al log
	 * 
	 * @param rpcCall call a imprimir 
	 * @param protocolData parametros adicionales de la llamada
	 * @return el texto con el código XML y los datos de la llamada RPC
	 */
	private String _printRPCDebugInfo(RPCCall rpcCall, Map protocolData)
	{
		StringBuffer sb = new StringBuffer("");

		sb.append("Llamada RPC\r\n");
		
		sb.append("\t" + rpcCall.toXML() + "\r\n");
		
		if (rpcCall != null)
		{
			// indicar el path del modulo encargado del procesamiento de la llamada
			sb.append("\tMódulo: " + rpcCall.getModule() + "\r\n");

			sb.append("\tFunciones:\r\n");
			// añadir las funciones a la llamada
			if (rpcCall.getFunctions() != null)
			{
				Iterator fiterator = rpcCall.getFunctions().iterator();
				while (fiterator.hasNext())
				{
					sb.append("\t\t" + fiterator.next() + "\r\n");
				}
			}
		}

		if (protocolData != null)
		{
			sb.append("\tInformacion de protocolo (parametros adicionales)\r\n");

			Set entries = protocolData.entrySet();
			
			for (Iterator it =entries.iterator();it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				sb.append("\t\t" + entry.getKey() + " = " +  entry.getValue() + "\r\n");
			}
		}

		return sb.toString();
	}
	
    /**
     * Dibuja el objeto RPCCall y su contendio en una tabla HTML con las columnas sangradas
     * 
     * @param response
     * @param rpcCall
     * @throws ServletException
     * @throws IOException
     */
    private void _printRPCDebugInfoAsHtml(HttpServletResponse response, RPCCall rpcCall) throws ServletException, IOException
    {
		PrintWriter pw = response.getWriter();
    	response.setContentType("text/html");
    	if (rpcCall == null)
    	{
    		pw.println("<table border='1'>\r\n");
    		pw.println("\t<tr>\r\n");
    		pw.println("\t\t<td>Documento XML Nulo</td>\r\n");
    		pw.println("\t</tr>\r\n");
    		pw.println("</table>\r\n");
    	}
    	else
    	{
    		pw.println("<table border='1'>\r\n");

			pw.println("<tr>\r\n");
			pw.println("\t<td colspan='2'>Datos de la llamada RPC</td>\r\n");
			pw.println("</tr>\r\n");
    		
    		pw.println("<tr>\r\n");
    		pw.println("\t<td>Modulo:</td><td>" + rpcCall.getModule() + "</td>\r\n");
    		pw.println("</tr>\r\n");

    		pw.println("<tr>\r\n");
    		pw.println("\t<td colspan='2'>Funciones</td>\r\n");
    		pw.println("</tr>\r\n");
			
        	if (rpcCall.getFunctions() != null)
        	{
        		Iterator it = rpcCall.getFunctions().iterator();
        		while (it.hasNext())
        		{
            		pw.println("<tr>\r\n");
        			pw.println("\t<td colspan='2'>" + it.next() + "</td>\r\n");
            		pw.println("</tr>\r\n");
        		}
        	}

    		pw.println("</table>\r\n");
    		
    	}

		pw.println("<table border='1'>\r\n");
		pw.println("<tr><td>XML de la llamada</td></tr>\r\n");
		pw.println("<tr><td></td></tr>\r\n");
		pw.println("</table>\r\n");

		pw.close();
    }
}
