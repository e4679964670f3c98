/*
 * Test conversion for one member: setContext must run before getXML, which names the node after
 * that member's XML name and writes the value upper-cased. While reading, every SAX characters
 * call appends to the buffer and getObject returns the buffer lower-cased.
 */
package p01.exe.ejie.mapping.xo;

import org.xml.sax.Attributes;

import p01.exe.ejie.xmlbuilder.XMLNode;

/** Conversor a medida de prueba: guarda el texto en mayúsculas y lo lee en minúsculas. */
public class MayusculasMarshaller implements CustomMarshaller {
	private MemberMap miembro;
	/**
	 * Never reset, so getObject returns the text of every characters call this instance has
	 * received, joined.
	 */
	private StringBuffer texto = new StringBuffer();

	public void setContext(MemberMap memberMap, XOMap xoMap) {
		miembro = memberMap;
	}

	public Object getObject() {
		return texto.toString().toLowerCase();
	}

	public XMLNode getXML(Object valor) {
		// Assumes the value is a String; for "norte 43" the node holds "NORTE 43".
		return new XMLNode(miembro.xmlName, ((String) valor).toUpperCase());
	}

	public void startDocument() {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
	}

	public void characters(char[] ch, int start, int length) {
		texto.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
	}

	public void endDocument() {
	}
}
