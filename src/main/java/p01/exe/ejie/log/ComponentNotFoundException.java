/*
 * Subclass of EjieException that adds only two constructors, one passing a message text to its
 * parent.
 */
package p01.exe.ejie.log;

import p01.exe.ejie.exceptions.EjieException;

public class ComponentNotFoundException extends EjieException {

	public ComponentNotFoundException() {
		super();
	}
	
	public ComponentNotFoundException(String str) {
		super(str);
	}
}
