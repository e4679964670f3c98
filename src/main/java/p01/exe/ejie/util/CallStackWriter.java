/*
 * Formats an array of CallStack.Element as plain text lines, as an XML fragment or as an HTML
 * table. The print methods write one Element.toString per line to a stream or writer. Every output
 * handles a null array: printing writes nothing, toString returns an empty string, and toXML
 * returns an empty element.
 */
package p01.exe.ejie.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CallStackWriter {
	CallStack.Element[] _callStack = null;

	public CallStackWriter() {
	}
	
	public CallStackWriter(CallStack.Element[] callStack) { _callStack = callStack; }
  
	public void printStackTrace(){ _printStackTrace(System.out); }
	
	public void printStackTrace(PrintStream s){ _printStackTrace(s); }
  
	public void _printStackTrace(PrintStream s) {
	  if (_callStack == null) return;
	  // println ends each line with the platform's line separator, while the PrintWriter overload
	  // always writes "\r\n".
	  for (int i = 0; i < _callStack.length; i++) 
		s.println(_callStack[i]);
	}
	
	public void printStackTrace(PrintWriter s){ _printStackTrace(s); }
  
	public void _printStackTrace(PrintWriter s) {
	  if (_callStack == null) return;
	  for (int i = 0; i < _callStack.length; i++) 
		s.write((_callStack[i]).toString()+"\r\n");
	}
	public String toString(){ return _composeText(_callStack); }
	
	private String _composeText(CallStack.Element[] callStack) {
	  StringBuffer mens = new StringBuffer();
      if (callStack != null) {
        for (int i = 0; i < callStack.length; i++) {
          CallStack.Element element = callStack[i];
          mens.append(element.toString()+"\r\n");
        }
      }
	  return mens.toString();
	}
  
	public String toXML(){ return _composeXML(_callStack); }
	
	private String _composeXML(CallStack.Element[] callStack) {
      // A null or empty stack yields an empty element.
      if (callStack == null || callStack.length == 0) return "<stackTrace/>\r\n";
	  StringBuffer mens = new StringBuffer();
      // A non-empty stack starts with a line break before the opening tag, which the empty case
      // does not have.
      mens.append("\r\n");
      mens.append("<stackTrace>\r\n");
	  for (int i = 0; i < callStack.length; i++) {
        CallStack.Element element = callStack[i];
		mens.append("\t<stackItem>\r\n");
		// The line number is written as stored, so native and unknown-source frames show -1.
		mens.append("\t\t<sourceCodeLine>"+element.sourceCodeLine+"</sourceCodeLine>\r\n");
        if (element.packageName != null && element.packageName.length() > 0) {
		  mens.append("\t\t<className>"+element.packageName+"."+element.className+"</className>\r\n");
        }
        else {
		  mens.append("\t\t<className>"+element.className+"</className>\r\n");
        }
		// "<init>" y "<clinit>" van escapados
		mens.append("\t\t<method>"+StringUtils.filterChars(element.methodName, new char[] {'<','>','&'}, new String[] {"&lt;","&gt;","&amp;"})+"()"+"</method>\r\n");
		mens.append("\t</stackItem>\r\n");
	  }
	  mens.append("</stackTrace>\r\n");
	  return mens.toString();
	}

	public String toHtml(){ return _composeHtml(_callStack); }
	
	/**
	 * Unlike toXML, a null stack still produces the table with its header row.
	 */
	private String _composeHtml(CallStack.Element[] callStack) {
	  StringBuffer mens = new StringBuffer();
      mens.append("<table width='100%' style='border:1px solid'>\r\n");
      mens.append("<tr>\r\n");
      mens.append("<td><b>Linea</b></td>\r\n");
      mens.append("<td><b>Clase</b></td>\r\n");
      mens.append("<td><b>Metodo</b></td>\r\n");
      mens.append("</tr>\r\n");
      if (callStack != null ) {
        for (int i = 0; i < callStack.length; i++) {
          CallStack.Element element = callStack[i];
          mens.append("<tr>\r\n");
          mens.append("<td>"+element.sourceCodeLine+"</td>\r\n");
          if (element.packageName != null && element.packageName.length() > 0) {
            mens.append("<td>"+element.packageName+"."+element.className+"</td>\r\n");
          }
          else {
            mens.append("<td>"+element.className+"</td>\r\n");
          }
          mens.append("<td>"+element.methodName+"()"+"</td>\r\n");
          mens.append("</tr>\r\n");
        }
      }
      mens.append("</table>\r\n");
	  return mens.toString();
	}
}
