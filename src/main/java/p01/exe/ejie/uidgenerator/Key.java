package p01.exe.ejie.uidgenerator;

import java.math.BigInteger;

/**
 * Parte (alta o baja) de un UID: un contador sin signo de un número fijo de bytes. Su texto tiene
 * siempre el mismo ancho, dos cifras hexadecimales por byte, de modo que las partes se pueden
 * concatenar y volver a leer.
 */
public class Key {
	private final int bytes;
	private final BigInteger max;
	private BigInteger value = BigInteger.ZERO;

	/**
	 * Clave a cero de los bytes indicados.
	 */
	public Key(int bytes) {
		this.bytes = bytes;
		this.max = BigInteger.ONE.shiftLeft(8 * bytes).subtract(BigInteger.ONE);
	}

	/**
	 * Clave leída de su texto (el que devuelve toString); null es una clave a cero.
	 */
	public Key(String key) {
		this(key == null ? 0 : key.length() / 2);
		if (key != null && key.length() > 0)
			value = new BigInteger(key, 16);
	}

	/**
	 * Pasa al siguiente valor.
	 * 
	 * @throws MaxForKeyReachedException si ya tenía el máximo valor de sus bytes
	 */
	public void increment() throws MaxForKeyReachedException {
		if (value.compareTo(max) >= 0)
			throw new MaxForKeyReachedException("Se ha alcanzado el valor maximo de la clave de " + bytes + " bytes");
		value = value.add(BigInteger.ONE);
	}

	public void setToZero() {
		value = BigInteger.ZERO;
	}

	public String toString() {
		StringBuffer text = new StringBuffer(value.toString(16).toUpperCase());
		while (text.length() < 2 * bytes)
			text.insert(0, '0');
		return text.toString();
	}
}
