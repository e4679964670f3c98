/*
 * Holds an integer error code and a description and renders them as one line of text.
 */
package p01.exe.ejie.exceptions;

public class EjieError
{
	/**
	 * Integer.MIN_VALUE marks "no code": with code 12 and text x, toString gives '#12#: x', while
	 * without a code it gives just 'x', or null after the no-arg constructor.
	 */
	public final static int NO_ERROR_CODE = Integer.MIN_VALUE;
	public final static String NO_ERROR_DESCRIPTION = "Unknown";
	
	public int errorCode = NO_ERROR_CODE;
	public String descripcion;
	
	public EjieError()
	{
		
	}
	
	public EjieError(int errorCode, String descripcion)
	{
		this.errorCode = errorCode;
		this.descripcion = descripcion;
	}

	public EjieError(String descripcion)
	{
		this.descripcion = descripcion;
	}
	
	public EjieError(int errorCode)
	{
		this.errorCode = errorCode;
		this.descripcion = NO_ERROR_DESCRIPTION;
	}
	
	public String toString()
	{
		if (errorCode == NO_ERROR_CODE)
		{
			return descripcion;
		}
		return "#"+errorCode+"#: "+descripcion;
	}
}
