/*
 * Checks the text forms of EjieException and RPCException, and of CallStackWriter. Every XML
 * output is parsed with xml, so badly formed XML fails the test. The tests cover the error code,
 * the origin method, HTML, the detailed message with the call stack, and how frames are parsed for
 * line numbers and cause chains. They also run p01.exe.ejie.exceptions.Test in a child JVM and
 * parse the exception XML it prints.
 */
package p01.exe.ejie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import p01.exe.ejie.rpcdispatcher.RPCException;
import p01.exe.ejie.exceptions.EjieException;

/**
 * Textos de las excepciones: toString, toHtml, toXML y el mensaje detallado con la pila.
 */
public class ExcepcionesTest {

	private static Document xml(String texto) throws Exception {
		// Parsing throws on badly formed XML, which is how the tests check the XML outputs.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(texto)));
	}

	@Test
	public void formatosDeUnaExcepcionConCausa() throws Exception {
		// El origen es el primer método fuera del paquete exceptions: el del test
		EjieException ex = new RPCException(12, "hola\r\n Capullin");
		assertEquals(12, ex.getErrorCode());
		assertTrue(ex.toString(), ex.toString().contains("p01.exe.ejie.rpcdispatcher.RPCException"));
		// The origin appears as "-class:method()-".
		assertTrue(ex.toString().contains("-p01.exe.ejie.util.ExcepcionesTest:formatosDeUnaExcepcionConCausa()-"));
		// The code and the message appear as "#code#: text".
		assertTrue(ex.toString().contains("#12#: hola"));
		assertTrue(ex.toHtml().contains("ExcepcionesTest"));
		assertTrue(ex.getDetailedMessage().contains("PILA DE LLAMADAS"));
		Document doc = xml(ex.toXML());
		assertEquals("exception", doc.getDocumentElement().getNodeName());
		assertTrue(doc.getElementsByTagName("stackItem").getLength() > 0);

		EjieException conCausa = new EjieException(7, "envoltorio", new IllegalStateException("causa"));
		assertEquals(7, conCausa.getErrorCode());
		// The description includes the wrapper's own message even when there is a cause.
		assertTrue(conCausa.getDescription(), conCausa.getDescription().contains("envoltorio"));
		assertTrue(EjieException.composeText(3, "texto").contains("#3#: texto"));
	}

	@Test
	public void pilaVaciaYPilaDeLlamadas() throws Exception {
		CallStackWriter vacia = new CallStackWriter(new CallStack.Element[0]);
		// An empty stack still gives a stackTrace root element.
		assertEquals("stackTrace", xml(vacia.toXML()).getDocumentElement().getNodeName());
		CallStackWriter pila = new CallStackWriter(CallStack.getCallStack());
		assertTrue(pila.toString().contains("ExcepcionesTest:pilaVaciaYPilaDeLlamadas()"));
		assertTrue(xml(pila.toXML()).getElementsByTagName("method").getLength() > 0);
		assertTrue(pila.toHtml().contains("pilaVaciaYPilaDeLlamadas"));
		// Con causa, solo los marcos propios; sin número de línea o de otro lenguaje; constructores escapados
		CallStack.Element[] conCausa = CallStack.getCallStack(new Exception("x", new Exception("causa")));
		// The first element is the method that created the exception.
		assertEquals("pilaVaciaYPilaDeLlamadas", conCausa[0].methodName);
		// A frame with no line number gets -1, and a non-Java source name is still parsed for its
		// line.
		assertEquals(-1, new CallStack.Element("a.b.C.m(C.java)").sourceCodeLine);
		assertEquals(12, new CallStack.Element("a.b.C.m(C.kt:12)").sourceCodeLine);
		// The method name <init> must be escaped in the XML, or this parse throws.
		xml(new CallStackWriter(new CallStack.Element[] { new CallStack.Element("a.b.C.<init>(C.java:3)") }).toXML());
	}

	@Test
	public void elProgramaDePruebaLlegaAlFinal() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "p01.exe.ejie.exceptions.Test").redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(salida, 0, p.waitFor());
		assertTrue(salida, salida.contains("IOException_______") && salida.contains("<stackTrace/>"));
		// The +12 is the length of "</exception>", so the substring runs from the first exception
		// element to its end.
		xml(salida.substring(salida.indexOf("<exception"), salida.indexOf("</exception>") + 12));
	}
}
