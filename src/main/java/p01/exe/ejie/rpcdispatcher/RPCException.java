package p01.exe.ejie.rpcdispatcher;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Esta clase informa que se produjo una condicion de excepcion asociada a
 * un RPCContext
 *
 */
public class RPCException extends EjieException
{
	/** Contexto del evento */
	public RPCContext context;
	
	/**
	 * Constructor vacio
	 */
	 
	public RPCException (
	)
	{
		super ();
	}
	
	/**
	 * Constructor
	 *
	 * @param description Descripcion del evento
	 */
	 
	public RPCException (
		String description
	)
	{
		super (description);
	}
	
	/**
	 * Constructor
	 *
	 * @param errorCode Codigo del evento
	 * @param description Descripcion del evento
	 */
	 
	public RPCException (
		int errorCode,
		String description
	)
	{
		super (errorCode, description);
	}
	
	/**
	 * Agrega a la excepcion un contexto de ejecución
	 *
	 */
	 
	public RPCException (
		RPCContext context
	)
	{
		// Constructors that take a context first chain to the matching context-free constructor,
		// then store the context. The context may be null, and the plain constructors leave it
		// null.
		this ();
		this.context = context;
	}
	
	/**
	 * Constructor
	 *
	 * @param description Descripcion del evento
	 */
	 
	public RPCException (
		RPCContext context,
		String description
	)
	{
		this (description);
		this.context = context;
	}
	
	/**
	 * Constructor
	 *
	 * @param errorCode Codigo del evento
	 * @param description Descripcion del evento
	 */
	 
	public RPCException (
		RPCContext context,
		int errorCode,
		String description
	)
	{
		this (errorCode, description);
		this.context = context;
	}
	
	/**
	 * Constructor
	 *
	 * @param e excepcion original
	 */
	 
	public RPCException (
		RPCContext context,
		Throwable e
	)
	{
		// The wrapped throwable, and the error code and description where given, are passed to
		// EjieException unchanged.
		super (e);
		this.context = context;
	}
	
	/**
	 * Constructor
	 *
	 * @param description Descripcion del evento
	 * @param e excepcion original
	 */
	 
	public RPCException (
		RPCContext context,
		String description,
		Throwable e
	)
	{
		super (description,e);
		this.context = context;
	}
	
	
	/**
	 * Constructor
	 *
	 * @param errorCode Codigo del evento
	 * @param description Descripcion del evento
	 * @param e excepcion original
	 */
	 
	public RPCException (
		RPCContext context,
		int errorCode,
		String description,
		Throwable e
	)
	{
		super (errorCode, description, e);
		this.context = context;
	}
}
