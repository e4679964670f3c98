/*
 * Unit tests of the RPC call model: parameter types and values read from indented XML, an
 * unsupported type and a value that cannot be converted, and a call written to XML and read back
 * along with its URL and JavaScript forms. Further checks cover an XMap round trip through XML and
 * the dispatcher configuration loader reading text split around entities.
 */
package p01.exe.ejie.rpcdispatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import p01.exe.ejie.util.XMap;

/**
 * Formas de la llamada y tipos de parámetro que el dispatcher resuelve.
 */
public class RPCCallTest {

	/**
	 * Parses one call from a string and returns its first function; parse errors surface as
	 * SAXException.
	 */
	private static RPCFunction leer(String xml) throws SAXException {
		RPCCall call = new RPCCall();
		call.loadFromXML(new InputSource(new StringReader(xml)));
		return call.getFunction(0);
	}

	@Test
	public void tiposDeParametroIndentados() throws Exception {
		RPCFunction f = leer("<rpcCall module='Test'>\n <function name='f'>\n"
				+ "  <param name='a' type='Integer'>42</param>\n"
				+ "  <param name='b' type='int'>null</param>\n"
				+ "  <param name='c' type='Boolean'>true</param>\n"
				+ "  <param name='d' type='boolean'>TRUE</param>\n"
				+ "  <param name='e' type='XML'><a x='it&apos;s'>1 &amp; 2<![CDATA[<b>]]></a></param>\n"
				+ "  <param name='s' type='String'>null</param>\n"
				+ " </function>\n</rpcCall>");
		// Primitive type names map to their TYPE classes, so int becomes Integer.TYPE, and the XML
		// type maps to String.
		assertArrayEquals(new Class[] { Integer.class, Integer.TYPE, Boolean.class, Boolean.TYPE, String.class, String.class },
				f.getParameterTypesArray());
		// The literal null gives 0 for int and null for String. The XML parameter returns its
		// inner markup as written, with entities and the CDATA section kept.
		assertArrayEquals(new Object[] { 42, 0, true, false, "<a x='it&apos;s'>1 &amp; 2<![CDATA[<b>]]></a>", null },
				f.getParameterValuesArray());
	}

	@Test
	public void tipoNoSoportadoYValorNoConvertible() throws Exception {
		try {
			// Unsupported types are rejected while parsing, inside the SAXException.
			leer("<rpcCall><function name='f'><param name='a' type='Date'>x</param></function></rpcCall>");
			fail();
		} catch (SAXException e) {
			assertEquals(true, e.getMessage().contains("El tipo de argumento Date no esta soportado"));
		}
		try {
			// The conversion runs in the constructor, so an unconvertible value raises
			// RPCException right there.
			new RPCParameter("n", "Long", "doce");
			fail();
		} catch (RPCException e) {
			assertEquals(true, e.getDescription().contains("(doce) no puede convertirse al tipo de datos del parametro (Long)"));
		}
	}

	@Test
	public void elXmlDeLaLlamadaSeLeeIgual() throws Exception {
		RPCParameter p = new RPCParameter("texto", "Double");
		p.setValue("2.5");
		RPCFunction f = new RPCFunction("f");
		f.putParameter(new RPCParameter("s", "String", "a & b < c"));
		f.putParameter(p);
		RPCCall call = new RPCCall("Test");
		call.addFunction(f);
		RPCCall leida = new RPCCall();
		// toXML must escape the "&" and "<" in s for the call to read back with the same module,
		// signature and values. It is prefixed with the header and encoded ISO-8859-1.
		leida.loadFromXML(new ByteArrayInputStream((RPCConstants.XML_HEADER_DIRECTIVE + call.toXML()).getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("Test", leida.getModule());
		assertEquals(f.getSignature(), leida.getFunction(0).getSignature());
		assertArrayEquals(new Object[] { "a & b < c", 2.5 }, leida.getFunction(0).getParameterValuesArray());
		// Parameters are positional, param1 and param2. A space becomes "+", "&" becomes %26 and
		// "<" becomes %3C.
		assertEquals("module=Test&function=f&param1=a+%26+b+%3C+c&param2=2.5", call.toURLEncodedString());
		// The quote is escaped as \' and "<" as \x3C, so the literal </script> does not appear in
		// the generated line.
		assertEquals("var pS = new Parameter('s','String','it\\'s\\x3C/script>');\r\n", new RPCParameter("s", "String", "it's</script>").getJavaScript());
	}

	@Test
	public void datosDeProtocoloEnXml() {
		XMap datos = new XMap();
		datos.put("usuario", "Ibañez & <hijos> 'x'");
		// A value with "&", "<", ">" and a quote must survive toXML and parsing, so the maps
		// compare equal.
		assertEquals(datos, new XMap(RPCConstants.XML_HEADER_DIRECTIVE + datos.toXML()));
		try {
			// A document with no closing root raises IllegalArgumentException.
			new XMap("<xmap>");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void configuracionDelDispatcher() throws Exception {
		// El parser entrega el texto en trozos al encontrar entidades
		RPCDispatcherConfig conf = new RPCDispatcherConfigLoader().load(
				"<rpcDispatcherConfig><usesToken>tr&#117;e</usesToken><sessionConfig><checkSession>false</checkSession>"
				+ "<noSessionPage>/sin&amp;sesion.jsp</noSessionPage></sessionConfig><modules default='A'>"
				+ "<module><name>A</name><executor>p01.exe.ejie.rpcdispatcher.Test</executor><errorPage>/e&amp;r.jsp</errorPage></module>"
				+ "<module><name>B</name><executor>x.Y</executor></module></modules></rpcDispatcherConfig>");
		// The loader must join the chunks, so "tr", "u" and "e" read together as true. The same
		// holds for the "&amp;" in the page paths.
		assertEquals(true, conf.usesToken);
		assertEquals(false, conf.checkSession);
		assertEquals("/sin&sesion.jsp", conf.noSessionPage);
		// The default executor comes from the module named in default, here A.
		assertEquals("p01.exe.ejie.rpcdispatcher.Test", conf.getDefaultExecutorClassName());
		assertEquals("/e&r.jsp", ((RPCModule) conf.modules.get("A")).errorPage);
		assertEquals("x.Y", conf.getModuleExecutor("B"));
		// An unknown module gives null, not an exception.
		assertNull(conf.getModuleExecutor("C"));
	}
}
