package p01.exe.ejie.uidgenerator;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Descripción: Clase correspondiente a la excepcion: Se alcanzó el máximo para
 * el valor del Key
 * 
 */
public class MaxForKeyReachedException extends EjieException {
	/**
	 * Constructor.
	 * 
	 */
	public MaxForKeyReachedException() {
		// UIDDispenser catches this from Key.increment to move on to the next high part.
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            Mensaje a mostrar en la excepcion
	 */
	public MaxForKeyReachedException(String message) {
		super(message);
	}
}
