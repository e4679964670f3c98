/*
 * Prints text to the current page's JspWriter. An IOException is turned into a JspException whose
 * message comes from EjieException.composeText, so callers deal only with JspException.
 */
package p01.exe.ejie.taglibs.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import p01.exe.ejie.exceptions.EjieException;

public class ResponseUtils
{

	public static void write(PageContext pageContext, String text) 
	    throws JspException
	{
		JspWriter writer = pageContext.getOut();
		try
		{
			writer.print(text);
		}
		catch(IOException e)
		{
			throw new JspException(
				EjieException.composeText(
					"Error al escribir en la salida del custom tag: " +
					e.toString()));
		}
	}
}
