package p01.exe.ejie.xmlbuilder;

/**
 * Atributo de un nodo XML: nombre y valor.
 */

public class XMLAttribute {
	/**
	 * Nombre del atributo
	 */
	private String name;

	/**
	 * Valor del atributo
	 */
	private String value;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Nombre del atributo.
	 * @param value
	 *            Valor del atributo.
	 */
	public XMLAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getAttributeName() {
		return name;
	}

	public String getAttributeValue() {
		return value;
	}

	/**
	 * Devuelve el texto del atributo tal como se escribe en la etiqueta:
	 * nombre='valor'.
	 * 
	 * @return Texto XML del atributo.
	 */
	public String toString() {
		return name + "='" + value + "'";
	}
}
