package p01.exe.ejie.rpcdispatcher;

/**
 * Constantes definidas por el dispatcher RPC.
 * 
 */
public class RPCConstants {
	/**
	 * Paquete de clases que utiliza el rpcDispatcher
	 */
	public static final String PACKAGE = "p01.exe.ejie.rpcdispatcher";

	/**
	 * Salto de línea.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Directiva que se incluye al principio del documento xml, con la versión de xml y el
	 * encoding utilizados
	 */
	public static final String XML_HEADER_DIRECTIVE = "<?xml version='1.0' encoding='ISO-8859-1'?>";
	/**
	 * Etiqueta rpcCall.
	 */
	public static final String RPCCALL = "rpcCall";

	/**
	 * Atributo de la etiqueta de llamada.
	 */
	public static final String RPCCALL_MODULE = "module";

	/**
	 * Nombre de etiqueta de función.
	 */
	public static final String FUNCTION = "function";

	/**
	 * Atributo de la etiqueta de función.
	 */
	public static final String FUNCTION_NAME = "name";

	/**
	 * Nombre de etiqueta de parametro.
	 */
	public static final String PARAMETER = "param";

	/**
	 * Atributo de la etiqueta de parametro.
	 */
	public static final String PARAMETER_NAME = "name";

	/**
	 * Atributo del tipo de datos del parámetro.
	 */
	public static final String PARAMETER_TYPE = "type";

	/**
	 * Nombre de la etiqueta de resultado de ejecución de las llamadas RPC.
	 */
	public static final String RPCCALL_RESULT = "rpcCallResult";

	/**
	 * Nombre de la etiqueta usada para procesar el resultado de cada función del registro.
	 */
	public static final String RPCFUNCTION_RESULT = "rpcFunctionResult";

	/**
	 * Etiqueta de codificacion del retorno de la función
	 */
	public static final String RESULT = "result";

	/**
	 * Etiqueta del tipo de retorno de la función RPC.
	 */
	public static final String RESULT_CLASS = "class";

	/**
	 * Parametro rellenado en el proceso si el valor del parametro estaba vacio.
	 */
	public static final String NULL_VALUE = "null";

	/**
	 * Tipos de datos validos para un parametro.
	 */
	public static final String[] DATATYPES = { "String",
		"XML",
		"Long",
		"Integer",
		"Double",
		"Float",
		"Boolean",
		"long",
		"int",
		"double",
		"float",
		"boolean" };

	/**
	 * Constante para el tipo de datos String.
	 */
	public static final int DATATYPE_String = 0;

	/**
	 * Constante para el tipo de datos Integer.
	 */
	public static final int DATATYPE_Integer = 1;
	/**
	 * Constante para el tipo de datos int.
	 */
	public static final int DATATYPE_int = 2;
	/**
	 * Constante para el tipo de datos Long.
	 */
	public static final int DATATYPE_Long = 3;

	/**
	 * Constante para el tipo de datos long.
	 */
	public static final int DATATYPE_long = 4;

	/**
	 * Constante para el tipo de datos Double.
	 */
	public static final int DATATYPE_Double = 5;

	/**
	 * Constante para el tipo de datos double.
	 */
	public static final int DATATYPE_double = 6;
	/**
	 * Constante para el tipo de datos Float.
	 */
	public static final int DATATYPE_Float = 7;
	/**
	 * Constante para el tipo de datos float.
	 */
	public static final int DATATYPE_float = 8;
	/**
	 * Constante para el tipo de datos Boolean.
	 */
	public static final int DATATYPE_Boolean = 9;
	/**
	 * Constante para el tipo de datos boolean.
	 */
	public static final int DATATYPE_boolean = 10;
	/**
	 * Constante para el tipo de datos XML.
	 */
	public static final int DATATYPE_XML = 11;

	/**
	 * Nombre de la etiqueta de configuración rpcDispatcherConfig.
	 */
	public static final String RPCDISPATCHER_CONFIG = "rpcDispatcherConfig";

	/**
	 * Nodo con disposición a utilizar token
	 */
	public static final String USES_TOKEN = "usesToken";

	/**
	 * Nombre de etiqueta del archivo de configuración de la sessión.
	 */
	public static final String SESSION_CONFIG = "sessionConfig";

	/**
	 * Etiqueta que indica si ha de controlar la sesión u no.
	 */
	public static final String CHECK_SESSION = "checkSession";

	/**
	 * Etiqueta de página a usar cuando no hay sesión.
	 */
	public static final String NO_SESSION_PAGE = "noSessionPage";

	/**
	 * Ejecutor por defecto si no se indicara ninguno.
	 */
	public static final String DEFAULT_EXECUTOR = "default";

	/**
	 * Constante con el nombre del parámetro con el nombre de módulo.
	 */
	public static final String MODULE = "module";

	/**
	 * Nombre de la etiqueta de configuración de los módulos.
	 */
	public static final String MODULES = "modules";

	/**
	 * Etiqueta de nombre del módulo.
	 */
	public static final String MODULE_NAME = "name";

	/**
	 * Etiqueta del nombre de la clase ejecutora.
	 */
	public static final String MODULE_EXEC = "executor";

	/**
	 * Etiqueta que indica la página de error.
	 */
	public static final String MODULE_ERRORPAGE = "errorPage";

	/**
	 * Constante con el nombre del parámetro contener la información xml con las llamadas.
	 */
	public static final String RPC_INPUT_NAME = "xmlRPC";

	/**
	 * Constante con el nombre del parámetro contener la información xml con el protocolo.
	 */
	public static final String RPC_PROTOCOL_INPUT_NAME = "xmlRPCProtocolData";

	/**
	 * Constante con el nombre del parámetro contener el token demostrador de que el cliente esté
	 * autentificado.
	 */
	public static final String RPC_TOKEN_INPUT_NAME = "RPCToken";

	/**
	 * Constante con el nombre del parámetro del hilo.
	 */
	public static final String RPC_THREAD_INPUT_NAME = "thread";
	/**
	 * Función por RPC
	 */
	public final static int INVOKE_METHOD_RPC = 1;

	/**
	 * Función por URL.
	 */
	public static final int INVOKE_METHOD_URL = 2;

	/**
	 * Función por Modulo, recepción de los paramteros en el servlet
	 */
	public static final int INVOKE_METHOD_MODULE = 3;

	/**
	 * Función via post, donde la información de las llamadas RPC y la del protocolo viajan por
	 * parametros.
	 */
	public static final int INVOKE_METHOD_SERVLET = 4;

	/**
	 * Clave del context en la petición.
	 */
	public static final String RPC_CONTEXT_REQUEST_KEY = RPCConstants.PACKAGE + ".CONTEXT";

	/**
	 * Clave del token en la sessión de la petición.
	 */
	public static final String RPC_TOKEN_SESSION_KEY = RPCConstants.PACKAGE + ".TOKEN";

	/**
	 * Atributo que contiene la excepción ocurrida en una llamada a una función.
	 */
	public static final String RPC_EXCEPTION_ATTRIBUTE_KEY = RPCConstants.PACKAGE + ".EXCEPTION";

}
