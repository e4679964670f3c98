/*
 * Checked exception carrying an EjieError (code and description) and an optional cause, which it
 * renders as short text, a detailed report, XML or HTML. Every constructor ends in the (int,
 * String) one, which sets Exception's message and builds _err; constructors taking a cause also
 * store it in _ex. The renderers share _getExceptionSourceClass for the originating class and
 * method and _filterCallStackElements, which drops frames from p01.exe.ejie.exceptions before the
 * stack from CallStack reaches CallStackWriter. When _ex is set, its stack is added as a second
 * section.
 */
package p01.exe.ejie.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import p01.exe.ejie.util.CallStack;
import p01.exe.ejie.util.CallStackWriter;

public class EjieException extends java.lang.Exception implements IException
{
	/**
	 * Code and description; set on every constructor path, so it is not null after construction.
	 */
	private EjieError _err;
	/**
	 * Originating cause, null unless a cause constructor was used; it is kept here instead of
	 * being passed to Exception, and it is read by the source lookup and the report builders.
	 */
	private Throwable _ex;
	
	public EjieException()
	{
		this(EjieError.NO_ERROR_CODE,EjieError.NO_ERROR_DESCRIPTION);
	}
	
	public EjieException(String mensaje)
	{
		this(EjieError.NO_ERROR_CODE,mensaje);
	}

	public EjieException(int codigo)
	{
		this(codigo,EjieError.NO_ERROR_DESCRIPTION);
	}

	/**
	 * Delegates to the (int, Throwable) constructor, so the code is the no-code marker and the
	 * description is the cause's toString().
	 */
	public EjieException(Throwable causa)
	{
		this(EjieError.NO_ERROR_CODE,causa);
		
		_ex = causa;
		// A partir de esta excepcion, hemos de tratarla como el punto de partida del calls stack!!!!!!
	}

	public EjieException(String mensaje,Throwable causa)
	{
		// The cause must not be null, because causa.toString() builds the description: message m
		// plus a cause gives "m: " followed by the cause's toString().
		this(EjieError.NO_ERROR_CODE,mensaje+": "+causa.toString());
		
		_ex = causa;
		// A partir de esta excepcion, hemos de tratarla como el punto de partida del calls stack!!!!!!
	}

	public EjieException(int codigo, Throwable causa)
	{
		this(codigo,causa.toString());
		
		_ex = causa;
		// A partir de esta excepcion, hemos de tratarla como el punto de partida del calls stack!!!!!!
	}

	public EjieException(int codigo,String mensaje,Throwable causa)
	{
		this(codigo,mensaje+": "+causa.toString());

		_ex = causa;
		// A partir de esta excepcion, hemos de tratarla como el punto de partida del calls stack!!!!!!
	}

	public EjieException(int codigo,String mensaje)
	{
		super(mensaje);
		_err = new EjieError(codigo,mensaje);
	}

	public int getErrorCode()
	{
		return _err.errorCode;
	}
	public String getDescription()
	{
		return _err.descripcion;
	}

	public void printStackTrace()
	{
		// Prints nothing when CallStack returns no elements, because the filter then yields null.
		CallStack.Element calls[] = _filterCallStackElements(CallStack.getCallStack());
		if (calls == null) return;
		CallStackWriter csw = new CallStackWriter(calls);
		csw.printStackTrace();
	}
	
	public void printStackTrace(PrintStream ps)
	{
		CallStack.Element calls[] = _filterCallStackElements(CallStack.getCallStack());
		if (calls == null) return;
		CallStackWriter csw = new CallStackWriter(calls);
		csw.printStackTrace(ps);
	}

	public void printStackTrace(PrintWriter pw)
	{
		CallStack.Element calls[] = _filterCallStackElements(CallStack.getCallStack());
		if (calls == null) return;
		CallStackWriter csw = new CallStackWriter(calls);
		csw.printStackTrace(pw);
	}
	
	
	/**
	 * Three short lines: the class name, then -package.Class:method()- of the source frame when
	 * one is found, then the EjieError text.
	 */
	public String toString()
	{
		// Obtenemos el origen de la excepcion para componer el texto
		CallStack.Element source = _getExceptionSourceClass();
		String sourceInfo = "";
		if (source != null)
		{
			sourceInfo = "-"+source.packageName+"."+source.className+":"+source.methodName+"()-";
		}
		
		
		return	"\r\n\t"+getClass().getName() 
			+"\r\n\t"+sourceInfo
			+"\r\n"+_err.toString()
			+"\r\n";
	}
	
	public String toXML()
	{
		return _composeXMLText(_err.errorCode,_err.descripcion);
	}
	
	public String toHtml()
	{
		return _composeHTMLText(_err.errorCode,_err.descripcion);
	}
	
	/**
	 * Returns toString(), so the message includes the class name and source, not only the text
	 * given to the constructor.
	 */
	public String getMessage()
	{
		return toString();
	}

	public String getDetailedMessage()
	{
		return _composeText(_err.errorCode,_err.descripcion);
	}

	/**
	 * Builds a throwaway exception only to format text in the getMessage() layout, for use for
	 * example as the message of another exception type.
	 */
	public static String composeText(String mensaje)
	{
		return (new EjieException(mensaje)).getMessage();
	}

	public static String composeText(int codigo,String mensaje)
	{
		return (new EjieException(codigo,mensaje)).getMessage();
	}
	
	/**
	 * Construye el texto del mensaje de la excepcion
	 */
	private String _composeText(int errorCode,String description)
	{
		// Report layout: a header with the class name, the source class and method if found, the
		// error text, the current filtered stack and, when _ex is set, the cause's filtered stack.
		CallStack.Element source = _getExceptionSourceClass();
		StringBuffer stb = new StringBuffer("\r\n");
		stb.append("______________________________________________________________________\r\n");
		stb.append("EXCEPCIÓN: "+getClass().getName()+"\r\n");
		stb.append("______________________________________________________________________\r\n");
		if (source != null)
		{
			stb.append("CLASE    : "+source.packageName+"."+source.className+"\r\n");
			stb.append("METODO   : "+source.methodName+"\r\n");
		}
		stb.append("ERROR ________________________________________________________________\r\n");
		stb.append(new EjieError(errorCode,description).toString()+"\r\n");
		stb.append("PILA DE LLAMADAS _____________________________________________________ \r\n");
		
		CallStack.Element[] calls = _filterCallStackElements(CallStack.getCallStack());
		if (calls != null)
		{
			CallStackWriter csw = new CallStackWriter(calls);
			stb.append(csw.toString()+"\r\n");
		}
		if (_ex != null)
		{
			stb.append("PILA DE LLAMADAS DE LA EXCEPCION ORIGEN ______________________________ \r\n");
			CallStack.Element[]cse = _filterCallStackElements(CallStack.getCallStack(_ex));
			if (cse != null)
			{
				CallStackWriter css = new CallStackWriter(cse);
				stb.append(css.toString()+"\r\n");
			}
		}
		stb.append("______________________________________________________________________\r\n");

		return stb.toString();
	}
	
	/**
	 * Same sections as the text report but as XML elements; the source element is omitted when no
	 * frame remains after filtering.
	 */
	private String _composeXMLText(int errorCode,String description)
	{
		CallStack.Element source = _getExceptionSourceClass();
		StringBuffer stb = new StringBuffer("\r\n");
		stb.append("<exception class='"+getClass().getName()+"'>\r\n");

		if (source != null)
		{
			stb.append("\t<source>\r\n");
			stb.append("\t\t<className>"+source.className+"</className>\r\n");
			stb.append("\t\t<packageName>"+source.packageName+"</packageName>\r\n");
			stb.append("\t\t<method>"+source.methodName+"</method>\r\n");
			stb.append("\t</source>\r\n");
		}
		
		stb.append("\t<error>"+new EjieError(errorCode,description).toString()+"</error>\r\n");
		
		CallStack.Element[] calls = _filterCallStackElements(CallStack.getCallStack());
		if (calls != null)
		{
			CallStackWriter csw = new CallStackWriter(calls);
			stb.append(csw.toXML()+"\r\n");
		}
		if (_ex != null)
		{
			CallStack.Element[]cse = _filterCallStackElements(CallStack.getCallStack(_ex));
			if (cse != null)
			{
				CallStackWriter css = new CallStackWriter(cse);
				stb.append(css.toXML()+"\r\n");
			}
		}
		stb.append("</exception>");
		return stb.toString();
	}

	/**
	 * HTML version of the same report: an outer table with one box for source and error and one
	 * for both stacks.
	 */
	private String _composeHTMLText(int errorCode,String description)
	{
		CallStack.Element source = _getExceptionSourceClass();

		StringBuffer stb = new StringBuffer("");
		
		stb.append("<table width='100%'>\r\n");
		stb.append("<tr><td><h1>EXCEPTION</h1></td></tr>\r\n");
		stb.append("<tr><td>\r\n");
		stb.append("<table width='100%' style='border:1px solid'>\r\n");
		if (source != null)
		{
			stb.append("<tr>\r\n");
			stb.append("<td valign='top'><h2>Clase</h2></td><td valign='top'>"+source.packageName+"."+source.className+"</td>\r\n");
			stb.append("</tr>\r\n");
			stb.append("<tr>\r\n");
			stb.append("<td valign='top'><h2>Metodo</h2></td><td valign='top'>"+source.methodName+"</td>\r\n");
			stb.append("</tr>\r\n");

		}
		stb.append("<tr>\r\n");
		stb.append("<td valign='top'><h2>Error</h2></td><td valign='top'>"+new EjieError(errorCode,description).toString()+"</td>\r\n");
		stb.append("</tr>\r\n");
		stb.append("</table>\r\n");
		stb.append("</td></tr>\r\n");
	
		stb.append("<tr><td>\r\n");
		stb.append("<table width='100%' style='border:1px solid'>\r\n");
		stb.append("<tr>\r\n");
		stb.append("<td valign='top'><h2>Stack</h2></td>\r\n");
		stb.append("<td>\r\n");
	
		CallStack.Element[] calls = _filterCallStackElements(CallStack.getCallStack());
		if (calls != null)
		{
			CallStackWriter csw = new CallStackWriter(calls);
			stb.append("<p>"+csw.toHtml()+"</p>\r\n");
		}
		if (_ex != null)
		{
			CallStack.Element[]cse = _filterCallStackElements(CallStack.getCallStack(_ex));
			if (cse != null)
			{
				CallStackWriter css = new CallStackWriter(cse);
				stb.append("<p>"+css.toHtml()+"</p>\r\n");
			}
		}
		stb.append("</td>\r\n");
		stb.append("</tr>\r\n");
		stb.append("</table>\r\n");
		stb.append("</td></tr>\r\n");
		stb.append("</table>\r\n");
		return stb.toString();
	}

	/**
	 * Uses the cause's stack when a cause was given, otherwise the current one, and returns the
	 * first frame left after filtering, or null when none remains.
	 */
	public CallStack.Element _getExceptionSourceClass()
	{
		CallStack.Element[] calls = null;
		if (_ex == null)
		{
			calls = _filterCallStackElements(CallStack.getCallStack());
		}
		else{
			calls = _filterCallStackElements(CallStack.getCallStack(_ex));
		}
		if (calls != null && calls.length > 0)
		{
			return calls[0];
		}
		return null;
	}

	private CallStack.Element[] _filterCallStackElements(CallStack.Element[] elements)
	{
		// Null or empty input gives null, but an empty array comes back when every frame is from
		// p01.exe.ejie.exceptions; the render callers test only for null and hand that empty array
		// to CallStackWriter.
		if ((elements == null) || (elements.length==0)) return null;
		
		List lst = new ArrayList();
		for (int i=0; i<elements.length; i++)
		{
			// The comparison ignores case and matches the package name exactly, so frames from
			// subpackages are kept.
			if (!elements[i].packageName.equalsIgnoreCase("p01.exe.ejie.exceptions"))
			{
				lst.add(elements[i]);
			}
		}

		// Copies the list into a typed array in the same order, so element 0 stays the first kept
		// frame.
		CallStack.Element[] res = new CallStack.Element[lst.size()];
		int index = 0;
		for (Iterator it = lst.iterator(); it.hasNext();)
		{
			res[index++] = (CallStack.Element)it.next();
		}
		return res;
	}
}
