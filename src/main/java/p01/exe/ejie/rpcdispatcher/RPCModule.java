package p01.exe.ejie.rpcdispatcher;

/**
 * Esta clase contiene el nombre, el ejecutor y la página de error de un módulo
 *
 */
public class RPCModule
{
	
	/** El nombre del modulo */
	public String name;
	/** Ejecutor del modulo */
	public String executor;
	/** Ruta a la página de error */
	public String errorPage;


	/**
	 * Constructor.
	 */
	
	public RPCModule (
	)
	{
	}

	/**
	 * Constructor parametrizable.
	 */
	
	public RPCModule (
		String name,
		String executor
	)
	{
		this.name = name;
		this.executor = executor;
	}
	
	/**
	 * Constructor parametrizable.
	 */
	
	public RPCModule (
		String name,
		String executor,
		String errorPage
	)
	{
		this.name = name;
		this.executor = executor;
		this.errorPage = errorPage;
	}

	
}
