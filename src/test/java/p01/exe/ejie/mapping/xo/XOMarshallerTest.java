/*
 * Tests XOMarshaller built from an inline class map. The sample document is parsed into a Pedido,
 * and the test checks each scalar type, the nested Linea, each collection kind, the association
 * holders and the custom marshaller. The object is then written back to XML and re-read, and
 * writing it again must give the identical text. Another test reads a menu map and document from
 * files. Bad maps must fail in the constructor and bad documents in getObject, in both cases with
 * XOMarshallerException.
 */
package p01.exe.ejie.mapping.xo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import p01.exe.ejie.test.EJGVMainMenuDef;
import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.util.XMap;
import p01.exe.ejie.xmlbeans.AggregationMap;
import p01.exe.ejie.xmlbeans.AggregationObject;
import p01.exe.ejie.xmlbeans.CompositionMap;
import p01.exe.ejie.xmlbeans.CompositionObject;

/**
 * Conversión XML - objetos con XOMarshaller: cada tipo de dato y de colección, ida y vuelta.
 */
public class XOMarshallerTest {
	/**
	 * Added to every class element so that Pedido and Linea are resolved in this test package.
	 */
	private static final String P = "package='p01.exe.ejie.mapping.xo'";
	/**
	 * Members with fromAttribute are read from attributes of pedido and the rest from child
	 * elements. The dataType gives the target type, with the pattern inside Date(...) and
	 * SQLDate(...), and collection picks the container. The association attribute wraps a value in
	 * an aggregation or composition holder, and customMarshaller names the conversion class. Linea
	 * takes its OID from the ref attribute, and the map collections are keyed by it:
	 * lineasTabla.get("H1") returns the linea with ref H1.
	 */
	private static final String MAPEO = "<classes>"
			+ "<class name='Pedido' " + P + " fromElement='pedido'>"
			+ "<member name='oid' dataType='String' fromAttribute='id' isOID='true'/>"
			+ "<member name='numero' dataType='Integer' fromAttribute='num'/>"
			+ "<member name='cantidad' dataType='int' fromAttribute='cant'/>"
			+ "<member name='urgente' dataType='Boolean' fromAttribute='urgente'/>"
			+ "<member name='fecha' dataType='Date(dd/MM/yyyy HH:mm)' fromAttribute='fecha'/>"
			+ "<member name='cliente' dataType='String' fromElement='cliente'/>"
			+ "<member name='total' dataType='Long' fromElement='total'/>"
			+ "<member name='ticks' dataType='long' fromElement='ticks'/>"
			+ "<member name='importe' dataType='Double' fromElement='importe'/>"
			+ "<member name='peso' dataType='double' fromElement='peso'/>"
			+ "<member name='descuento' dataType='Float' fromElement='descuento'/>"
			+ "<member name='tasa' dataType='float' fromElement='tasa'/>"
			+ "<member name='pagado' dataType='boolean' fromElement='pagado'/>"
			+ "<member name='entrega' dataType='SQLDate(yyyy-MM-dd)' fromElement='entrega'/>"
			+ "<member name='nota' dataType='String' fromElement='nota' isCDATA='true'/>"
			+ "<member name='principal' dataType='Linea' fromElement='principal'/>"
			+ "<member name='lineasArray' dataType='Linea' fromElement='array' collection='Array'/>"
			+ "<member name='lineasVector' dataType='Linea' fromElement='vector' collection='Vector'/>"
			+ "<member name='lineasLista' dataType='Linea' fromElement='lista' collection='List'/>"
			+ "<member name='lineasTabla' dataType='Linea' fromElement='tabla' collection='Hashtable'/>"
			+ "<member name='lineasMapa' dataType='Linea' fromElement='mapa' collection='Map'/>"
			+ "<member name='lineasXMap' dataType='Linea' fromElement='xmap' collection='XMLMap'/>"
			+ "<member name='lineasEstado' dataType='Linea' fromElement='estado' collection='StateMap'/>"
			+ "<member name='proveedores' dataType='Linea' fromElement='proveedores' collection='Map' association='Aggregation'/>"
			+ "<member name='facturas' dataType='Linea' fromElement='facturas' collection='Map' association='Composition'/>"
			+ "<member name='transportista' dataType='Linea' fromElement='transportista' association='Aggregation'/>"
			+ "<member name='albaran' dataType='Linea' fromElement='albaran' association='Composition'/>"
			+ "<member name='extras' dataType='Map(extra/@clave:Integer[extra])' fromElement='adicionales'/>"
			+ "<member name='etiquetas' dataType='List(String[etiqueta])' fromElement='tags'/>"
			+ "<member name='coordenadas' dataType='String' fromElement='coords' customMarshaller='p01.exe.ejie.mapping.xo.MayusculasMarshaller'/>"
			+ "</class>"
			+ "<class name='Linea' " + P + " fromElement='linea'>"
			+ "<member name='oid' dataType='String' fromAttribute='ref' isOID='true'/>"
			+ "<member name='articulo' dataType='String' fromElement='articulo'/>"
			+ "</class></classes>";

	/**
	 * Builds a container element with one linea per ref, each with articulo "Artículo <ref>". For
	 * example, lineas("array", "A1", "A2") gives array holding lineas A1 and A2. Refs are not
	 * escaped, so they must not contain quotes or markup.
	 */
	private static String lineas(String tag, String... refs) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String r : refs) sb.append("<linea ref='").append(r).append("'><articulo>Artículo ").append(r).append("</articulo></linea>");
		return sb.append("</").append(tag).append(">").toString();
	}

	/**
	 * The nota CDATA holds markup and an ampersand that must come back literally, transportista
	 * has only a ref, and each extra carries its key in clave.
	 */
	private static final String XML = "<pedido id='P1' num='7' cant='3' urgente='1' fecha='17/12/2026 09:30'>"
			+ "<cliente>Peña Ibáñez</cliente><total>12345678901</total><ticks>5</ticks><importe>12.5</importe>"
			+ "<peso>0.25</peso><descuento>1.5</descuento><tasa>0.21</tasa><pagado>false</pagado>"
			+ "<entrega>2027-01-05</entrega><nota><![CDATA[<b>frágil</b> & seco]]></nota>"
			+ "<principal ref='L0'><articulo>Caja</articulo></principal>"
			+ lineas("array", "A1", "A2") + lineas("vector", "V1") + lineas("lista", "T1", "T2") + lineas("tabla", "H1")
			+ lineas("mapa", "M1") + lineas("xmap", "X1") + lineas("estado", "S1")
			+ lineas("proveedores", "G1") + lineas("facturas", "C1")
			+ "<transportista ref='TR'/><albaran ref='AL'><articulo>Albarán</articulo></albaran>"
			+ "<adicionales><extra clave='peso'>3</extra><extra clave='bultos'>2</extra></adicionales>"
			+ "<tags><etiqueta>rojo</etiqueta><etiqueta>azul</etiqueta></tags>"
			+ "<coords>NORTE 43</coords></pedido>";

	@Test
	public void xmlAObjetosConCadaTipo() throws Exception {
		// The root element pedido selects class Pedido, and unmarshall returns it as Object.
		Pedido p = (Pedido) new XOMarshaller(MAPEO).unmarshall(XML);
		assertEquals("P1", p.oid);
		assertEquals(Integer.valueOf(7), p.numero);
		assertEquals(3, p.cantidad);
		assertEquals(Boolean.TRUE, p.urgente);
		// The date is formatted back with the map's own pattern in the same default time zone, so
		// the comparison does not depend on the zone.
		assertEquals("17/12/2026 09:30", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(p.fecha));
		assertEquals("Peña Ibáñez", p.cliente);
		assertEquals(Long.valueOf(12345678901L), p.total);
		assertEquals(5L, p.ticks);
		// A delta of 0 works because 12.5 and 0.25 are exact in binary, and "0.21" parsed as float
		// rounds the same way as the literal 0.21f.
		assertEquals(12.5, p.importe, 0);
		assertEquals(0.25, p.peso, 0);
		assertEquals(1.5f, p.descuento, 0);
		assertEquals(0.21f, p.tasa, 0);
		assertEquals(false, p.pagado);
		// java.sql.Date equality compares milliseconds, so the SQLDate pattern must yield local
		// midnight, just like valueOf.
		assertEquals(java.sql.Date.valueOf("2027-01-05"), p.entrega);
		assertEquals("<b>frágil</b> & seco", p.nota);
		assertEquals("Caja", p.principal.articulo);
		// Index 1 is the second linea in document order, so the array keeps the order of the
		// document.
		assertEquals("A2", p.lineasArray[1].oid);
		assertEquals("V1", ((Linea) p.lineasVector.get(0)).oid);
		assertEquals("Artículo T2", ((Linea) p.lineasLista.get(1)).articulo);
		assertEquals("H1", ((Linea) p.lineasTabla.get("H1")).oid);
		assertEquals("M1", ((Linea) p.lineasMapa.get("M1")).oid);
		assertTrue(p.lineasXMap instanceof XMap && p.lineasXMap.get("X1") != null);
		// The single linea read into the StateMap counts as a new object, which gives size 1.
		assertTrue(((StateMap) p.lineasEstado).newObjects().size() == 1);
		assertTrue(p.proveedores instanceof AggregationMap && p.facturas instanceof CompositionMap);
		assertTrue(p.transportista instanceof AggregationObject);
		assertEquals("TR", p.transportista.oid);
		// An aggregation keeps only the reference: oid is set from ref and obj stays null.
		assertNull(p.transportista.obj);
		assertTrue(p.albaran instanceof CompositionObject);
		// A composition holds the whole nested Linea in obj.
		assertEquals("Albarán", ((Linea) p.albaran.obj).articulo);
		// The key comes from the clave attribute and the value from the element text converted to
		// Integer, so "3" becomes 3.
		assertEquals(Integer.valueOf(3), p.extras.get("peso"));
		assertEquals(Arrays.asList("rojo", "azul"), p.etiquetas);
		// The document has "NORTE 43", and MayusculasMarshaller lower-cases it on read.
		assertEquals("norte 43", p.coordenadas);
		// Un tipo envoltorio no se confunde con el primitivo del mismo nombre
		assertEquals("Double", new XOMap(MAPEO).getClassFromXMLTag("pedido").getMemberFromXMLElement("importe").dataTypeName);
		// Con su propia declaración y texto no ASCII
		XOMarshaller xo = new XOMarshaller(MAPEO);
		// The same non-ASCII text must come through whether the declaration names UTF-8 or
		// ISO-8859-1. This is checked both through XOMarshaller and through ObjsFromXMLBuilder
		// used directly.
		assertEquals("Peña", ((Pedido) xo.getObject("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pedido id='P2'><cliente>Peña</cliente></pedido>")).cliente);
		assertEquals("Peña", ((Pedido) new ObjsFromXMLBuilder(new XOMap(MAPEO)).getObject("<?xml version='1.0' encoding='ISO-8859-1'?><pedido id='P3'><cliente>Peña</cliente></pedido>")).cliente);
	}

	@Test
	public void objetosAXmlYVuelta() throws Exception {
		XOMarshaller xo = new XOMarshaller(MAPEO);
		String xml = xo.marshall(xo.unmarshall(XML));
		// Spot checks on the output: the date keeps its map pattern, the SQL date keeps its
		// pattern, the aggregation is written as an empty element with only its ref attribute, the
		// Map(...) member keeps its container, and the coords text is upper-cased.
		assertTrue(xml, xml.contains("fecha='17/12/2026 09:30'") && xml.contains("<entrega>2027-01-05</entrega>")
				&& xml.contains("<transportista ref='TR'/>") && xml.contains("<adicionales>") && xml.contains("<coords>NORTE 43</coords>"));
		Pedido otra = (Pedido) xo.getObject(xml);
		// marshall and getXML must produce the same text, and writing a re-read object must
		// reproduce it exactly.
		assertEquals(xml, xo.getXML(otra));
		assertEquals("Peña Ibáñez", otra.cliente);
	}

	@Test
	public void menuPrincipalDeEjemplo() throws Exception {
		// Reads the class map and the document from the data directory on disk, so this test needs
		// those files to be present.
		XOMarshaller xo = new XOMarshaller(new File("/aplic/p01/html/datos/ejgvMainMenuClassMap.xml"));
		EJGVMainMenuDef menu = (EJGVMainMenuDef) xo.getObject(new File("/aplic/p01/html/datos/ejgvMainMenu.xml"));
		assertEquals("#000066", menu.getColor("texto"));
		// An unknown color name gives an empty string, not null.
		assertEquals("", menu.getColor("no existe"));
		assertEquals("Menú principal", menu.menu.text);
		assertEquals(2, menu.menu.options.size());
		String xml = xo.getXML(menu);
		// A round trip of the menu's own output: write, read and write again must match.
		assertEquals(xml, xo.getXML(xo.getObject(xml)));
	}

	@Test
	public void mapeosYDocumentosIncorrectos() throws Exception {
		// Each case is a class map paired with a fragment its error message must contain: an
		// undefined class B, an unsupported collection, and a Date pattern with no closing
		// parenthesis.
		for (String[] caso : new String[][] {
				{ "<classes><class name='A' " + P + " fromElement='a'><member name='x' dataType='B' fromElement='x'/></class></classes>", "No se ha definido la clase B" },
				{ "<classes><class name='A' " + P + " fromElement='a'><member name='x' dataType='String' fromElement='x' collection='Bolsa'/></class></classes>", "no esta soportado" },
				{ "<classes><class name='A' " + P + " fromElement='a'><member name='x' dataType='Date(dd' fromElement='x'/></class></classes>", "se definen como Date(format)" } }) {
			try {
				new XOMarshaller(caso[0]);
				// fail throws AssertionError, which this catch does not take, so a map that is
				// accepted makes the test fail, reporting the expected fragment.
				fail(caso[1]);
			} catch (XOMarshallerException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(caso[1]));
			}
		}
		XOMarshaller xo = new XOMarshaller(MAPEO);
		// These documents are rejected while reading: an unknown root, an unknown child and a
		// mismatched end tag. Any XOMarshallerException passes, and its message is not checked.
		for (String xml : new String[] { "<otro/>", "<pedido><desconocido/></pedido>", "<pedido id='1'><cliente>x</pedido>" }) {
			try {
				xo.getObject(xml);
				fail(xml);
			} catch (XOMarshallerException e) {
			}
		}
	}
}
