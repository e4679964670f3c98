package p01.exe.ejie.rpcdispatcher;

/**
 * Clase base para los ejecutores de llamadas RPC.
 *
 * El servicio se materializa en el metodo service.
 */
public abstract class RPCExec
{
	/**
	 * Datos sobre la invocacion RPC, este objeto sirve de enlace entre el
	 * ejecutor y el servidor
	 */
	protected RPCContext rpcContext;
	
	/**
	 * Constructor.
	 */
	
	public RPCExec (
	)
	{
	}
	
	/**
	 * Constructor.
	 */
	
	public RPCExec (
		RPCContext rpcContext
	)
	{
		// With the no-argument constructor, rpcContext stays null until setRPCContext is called.
		this.rpcContext = rpcContext;
	}
	
	/**
	 * Establece el contexto RPC del ejecutor
	 */
	 
	public void setRPCContext (
		RPCContext rpcContext
	)
	{
		this.rpcContext = rpcContext;
	}
	
	/**
	 * Inicializa el ejecutor.
	 */
	 
	public abstract void initialize (
		RPCContext rpcContext
	) throws RPCException;
	
	/**
	 * Metodo que invoca y evalua la llamada.
	 */
	 
	public abstract String service (
	) throws RPCException;
}
