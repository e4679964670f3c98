/*
 * Checked error AxisManager raises when a requested axis has no descriptor.
 */
package p01.exe.ejie.axis;

public class AxisNotFoundException extends Exception
{
	public AxisNotFoundException()
	{
		super();
	}

	public AxisNotFoundException(String message) 
	{
		super(message);
	}

}
