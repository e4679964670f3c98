package p01.exe.ejie.uidgenerator;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Descripción: Clase correspondiente a la excepcion:
 *              Error en el grupo de UIDDispenser
 * 
 */
public class UIDDispenserException extends EjieException {
	/**
	 * Constructor.
	 * 
	 */
	public UIDDispenserException() {
		// Every dispenser and persistence failure is reported with this type.
		super();
	}
	/**
	 * Constructor.
	 * 
	 * @param message Mensaje mostrado con la excepcion
	 */
	public UIDDispenserException(String message) {
		super(message);
	}
}
