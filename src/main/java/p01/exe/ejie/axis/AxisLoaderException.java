/*
 * Checked error AxisManager raises when an axis or its loader cannot be loaded.
 */
package p01.exe.ejie.axis;

public class AxisLoaderException extends Exception
{
	public AxisLoaderException()
	{
		super();
	}

	public AxisLoaderException(String message) 
	{
		super(message);
	}
}
