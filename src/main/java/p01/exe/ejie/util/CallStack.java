/*
 * Rebuilds a call stack by printing a throwable's stack trace to a string, splitting that text
 * into lines and parsing each "at" frame into an Element. The getCurrent* helpers create a fresh
 * Throwable and take the first frame whose class is not CallStack, which is the method that called
 * them. Any failure while reading the stack yields null rather than an exception.
 */
package p01.exe.ejie.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class CallStack {
	public static Element[] getCallStack() {
		try { return getCallStack(new Throwable()); }
		catch (Throwable e) { return null; }
	}
	
	/**
	 * Returns null when the throwable is null or when any frame fails to parse, because every
	 * Throwable is caught here.
	 */
	public static Element[] getCallStack(Throwable exception) {
		try {
			StringWriter st = new StringWriter ();
			exception.printStackTrace (new PrintWriter (st));
			return _tokenizeStackTrace (st.toString());
		} catch (Throwable e) {
		}
		return null;
	}
	
	// Sin pila que leer, los getCurrent* devuelven null
	public static String getCurrentMethod() {
		Element call = getCurrentElement();
		return call == null ? null : call.methodName;
	}
	
	public static String getCurrentClass() {
		Element call = getCurrentElement();
		return call == null ? null : call.className;
	}
	
	public static String getCurrentPackage() {
		Element call = getCurrentElement();
		return call == null ? null : call.packageName;
	}
	
	public static String getCurrentExecContext() {
		Element call = getCurrentElement();
		if (call == null) return null;
		return new StringBuffer().append(call.packageName).append(".").append(call.className).append(":").append(call.methodName).append("()").toString();
	}
	
	public static Element getCurrentElement() {
		Element[]  a = getCallStack ();
		return (a != null && a.length > 0) ? a[0] : null;
	}
	
	/**
	 * The text is split on both '\r' and '\n' with empty tokens dropped, so CRLF and LF line
	 * endings are handled the same way. The first token is the throwable's own description and is
	 * skipped. A trace with no frames returns null rather than an empty array.
	 */
	private static Element[] _tokenizeStackTrace (String stackTrace) {
		String tt = "\r\n";
		StringTokenizer t = new StringTokenizer(stackTrace, tt, false);
		String elem = null;
		String elem2 = null;
		Element element = null;
		List itemList = null;
		if (t.hasMoreTokens()) {
			elem = t.nextToken();
		}
		if (t.countTokens() > 0) {
			itemList = new ArrayList ();
			while (t.hasMoreTokens()) {
				elem = t.nextToken();
				// Each frame line looks like "\tat pkg.Cls.m(Cls.java:7)"; the prefix is cut off. The
				// first other line ("Caused by: ...", "... 3 more") ends the throwable's own frames.
				int offset = elem.indexOf("\tat ");
				if (offset != 0) break;
				elem2 = elem.substring(offset+4).trim();
				element = new Element (elem2);
				// Frames are filtered by simple class name, so every frame of CallStack's own
				// methods is dropped.
				if (!element.className.equals("CallStack")) {
					itemList.add(element);
				}
			}
			Element[] tmpArray = new Element[itemList.size()];
			int cnt = 0;
			for (Iterator i = itemList.iterator(); i.hasNext();) {
				element = (Element) i.next();
				tmpArray[cnt++] = element;
			}
			return tmpArray;
		}
		return null;
	}
	
	/**
	 * One parsed stack frame. sourceCodeLine is -1 when the frame gives no line number.
	 */
	public static class Element {
		public String packageName;
		public String className;
		public String methodName;
		public String fullClassName;
		public int sourceCodeLine;
		
		public Element() {
		}
		
		public Element (String m_packageName, String m_className, String m_methodName, int m_codeLine) {
			this.packageName = m_packageName;
			this.className = m_className;
			this.methodName = m_methodName;
			// fullClassName is the package and class joined by a dot, or just the class when the
			// package is empty.
			this.fullClassName = new StringBuffer().append((this.packageName != null && this.packageName.length() > 0) ? new StringBuffer().append(this.packageName).append(".").toString() : "").append(m_className).toString();
			this.sourceCodeLine = m_codeLine;
		}
			
		public Element (String stackTraceElement) {
			// The text before '(' is split on dots: every token except the last two forms the
			// package, then come the class and the method. For example,
			// "p01.exe.ejie.util.Bag.get(Bag.java:189)" gives package p01.exe.ejie.util, class Bag
			// and method get, while "Bag.get(...)" gives an empty package.
			String classNameAndPackage = stackTraceElement.substring(0,stackTraceElement.indexOf("("));
	
			StringTokenizer stIzda = new StringTokenizer(classNameAndPackage,".", false);
			if (stIzda != null) {
				if (stIzda.countTokens() > 2) {
					while (stIzda.hasMoreTokens()) {
						if (stIzda.countTokens() != 2) {
							if (this.packageName != null) {
								this.packageName += ".";
							}
							else {
								this.packageName = "";
							}
							this.packageName += stIzda.nextToken();
						}
						else break;
					}
				} else this.packageName = "";
			}
			this.className = stIzda.nextToken();
			this.methodName = stIzda.nextToken();
			this.fullClassName = new StringBuffer().append((this.packageName != null && this.packageName.length() > 0) ? new StringBuffer().append(this.packageName).append(".").toString() : "").append(this.className).toString();
			
			// Native and unknown-source frames carry no line number, so they are marked -1.
			if (stackTraceElement.indexOf("Native Method") > 0) {
				this.sourceCodeLine = -1;
			} else if (stackTraceElement.indexOf("Unknown Source") > 0) {
				this.sourceCodeLine = -1;
			} else if (stackTraceElement.lastIndexOf(':') < stackTraceElement.indexOf("(")) {
				// Sin numero de linea, como "(Cls.java)"
				this.sourceCodeLine = -1;
			} else {
				// The number between the last ':' and the closing parenthesis, whatever the source
				// file's extension.
				this.sourceCodeLine = Integer.parseInt(stackTraceElement.substring(stackTraceElement.lastIndexOf(':')+1,stackTraceElement.length()-1));
			}
		}
		
		public String toString() {
			String prefijo = new StringBuffer().append("Linea: ").append((this.sourceCodeLine == -1) ? "Native" : Integer.toString(this.sourceCodeLine)).append("            ").toString();
			prefijo = prefijo.substring(0,14);
			return new StringBuffer().append(prefijo).append((this.packageName != null && this.packageName.length() != 0) ? new StringBuffer().append(this.packageName).append(".").toString() : "").append(this.className).append(":").append(this.methodName).append("()  ").toString();
		}
	}
}
