/*
 * Rendering contract met by EjieException: stack printing to three targets, plus plain, HTML, XML,
 * message and detailed text forms.
 */
package p01.exe.ejie.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public interface IException
{
	public void printStackTrace();
	public void printStackTrace(PrintStream ps);
	public void printStackTrace(PrintWriter pw);
	public String toString();
	public String toHtml();
	public String toXML();
	public String getMessage();	
	public String getDetailedMessage();
}
