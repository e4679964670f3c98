package p01.exe.ejie.mapping.xo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Conversor a medida de un miembro del mapeo (atributo customMarshaller): escribe el XML del valor
 * del miembro y lo vuelve a construir a partir de los eventos SAX de su elemento.
 */
public interface CustomMarshaller
{
	/**
	 * Miembro que se convierte y mapeo al que pertenece; se llama antes que los demás métodos.
	 */
	public void setContext(MemberMap memberMap, XOMap xoMap);

	/**
	 * El valor construido con los eventos SAX recibidos.
	 */
	public Object getObject();

	/**
	 * El XML del valor del miembro, o null si no hay nada que escribir.
	 */
	public XMLNode getXML(Object memberValue);

	public void startDocument() throws SAXException;

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

	public void characters(char[] ch, int start, int length) throws SAXException;

	public void endElement(String uri, String localName, String qName) throws SAXException;

	public void endDocument() throws SAXException;
}
