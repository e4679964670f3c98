package p01.exe.ejie.ejb;

import p01.exe.ejie.exceptions.EjieException;

public class ServiceLocatorException
	extends EjieException
{
	/**
	 * Crea un objeto sin mensaje
	 */
	public ServiceLocatorException ()
	{
		super();
	}  
	
	/**
	 * Crea un objeto con mensaje
	 */    
	public ServiceLocatorException (String msg)
	{
		super (msg);
	}

	/**
	 * Crea un objeto derivado de una causa 
	 */      
	public ServiceLocatorException (Throwable t)
	{
		super (t);
	}

	/**
	 * Crea un objeto con mensaje derivado de una causa 
	 */      
	public ServiceLocatorException (String msg, Throwable t)
	{
	    super (msg, t);
	}
}
