/*
 * Error type for registry book calls; every constructor forwards unchanged to the matching
 * EjieException constructor, so code, message and cause are handled there, and callers can catch
 * registry failures apart from other EjieException subclasses.
 */
package p01.exe.ejie.ejie;

import p01.exe.ejie.exceptions.EjieException;

public class LibroRegistroException extends EjieException
{
	public LibroRegistroException()
	{
		super();
	}

	public LibroRegistroException(String mensaje)
	{
		super(mensaje);
	}

	public LibroRegistroException(int codigo)
	{
		super(codigo);
	}

	public LibroRegistroException(Throwable causa)
	{
		super(causa);
	}

	public LibroRegistroException(String mensaje,Throwable causa)
	{
		super(mensaje,causa);
	}

	public LibroRegistroException(int codigo, Throwable causa)
	{
		super(codigo,causa);
	}

	public LibroRegistroException(int codigo,String mensaje,Throwable causa)
	{
		super(codigo,mensaje,causa);
	}

	public LibroRegistroException(int codigo,String mensaje)
	{
		super(codigo,mensaje);
	}
}
