/*
 * Reports mapping errors by passing a message, and optionally its cause, to the matching
 * EjieException constructor.
 */
package p01.exe.ejie.mapping.xo;

import p01.exe.ejie.exceptions.EjieException;

/**
 * XOMarshallerException
 * 
 */
public class XOMarshallerException extends EjieException {
	
	public XOMarshallerException()
	{
		super();
	}

	public XOMarshallerException(String message)
	{
		super(message);
	}

	/**
	 * The cause keeps the wrapped exception's stack trace.
	 */
	public XOMarshallerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
