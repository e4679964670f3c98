/*
 * Holds a single constant: an XML declaration header for documents.
 */
package p01.exe.ejie.mapping.xo;

public class XOConstants{
	/**
	 * Declares ISO-8859-1, so any text written after it must use that encoding.
	 */
	public static final String xmlHeaderDirective = "<?xml version='1.0' encoding='ISO-8859-1'?>";
}
