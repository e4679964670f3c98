/*
 * Tests xmlbeans value objects: copying and equality, reading fields as text with gS, merging a
 * received object into a stored one, and collecting broken rules down a child list. Merging is
 * checked on a CompositionMap of addresses, which tracks deleted and new entries, and on an
 * AggregationObject company, which can arrive with only its oid.
 */
package p01.exe.ejie.xmlbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Objetos de valor de xmlbeans: copia, comparación, gS, mezcla de dependientes y reglas.
 */
public class ValueObjectsTest {
	public static class ClienteVO extends AbstractValueObject {
		public String nombre;
		public AggregationObject empresa;
		public CompositionMap direcciones;
		public ClienteVO() {}
		public ClienteVO(String oid, String nombre) { super(oid); this.nombre = nombre; }
		/**
		 * Only calls super(otro); the test relies on it copying nombre too, since the copy must
		 * equal the source.
		 */
		public ClienteVO(ClienteVO otro) { super(otro); }
	}

	public static class DireccionVO extends AbstractValueObject {
		public String calle;
		public DireccionVO() {}
		public DireccionVO(String oid, String calle) { super(oid); this.calle = calle; }
	}

	/** Objeto con una regla propia: el nombre es obligatorio. */
	public static class Regla extends BaseObject {
		public String nombre;
		public List hijos;
		/**
		 * The test expects getBrokenRules to gather this hook's list from the object and from each
		 * element of hijos, and to give null when nothing breaks.
		 */
		List _getThisObjectBrokenRules() {
			return nombre == null ? Arrays.asList("Falta el nombre de " + oid) : null;
		}
	}

	/**
	 * setAllNotNew marks the entries as already stored, so a merge can report absent ones as
	 * deleted and unknown ones as new.
	 */
	private static CompositionMap direcciones(DireccionVO... ds) {
		CompositionMap m = new CompositionMap();
		for (DireccionVO d : ds) m.put(d.oid, d);
		m.setAllNotNew();
		return m;
	}

	@Test
	public void copiaComparacionYCampos() {
		ClienteVO c = new ClienteVO("c1", "Ane");
		ClienteVO copia = new ClienteVO(c);
		assertEquals(c, copia);
		copia.nombre = "Jon";
		assertFalse(c.equals(copia));
		assertEquals("Ane", c.gS("nombre"));
		// A null field reads as an empty string, and an unknown field name still gives some
		// non-empty text.
		assertEquals("", new ClienteVO("c2", null).gS("nombre"));
		assertTrue(c.gS("noExiste").length() > 0);
	}

	@Test
	public void mezclaDeDependientes() throws Exception {
		ClienteVO guardado = new ClienteVO("c1", "Ane");
		guardado.direcciones = direcciones(new DireccionVO("d1", "Mayor"), new DireccionVO("d2", "Nueva"));
		ClienteVO recibido = new ClienteVO("c1", "Ane Mari");
		recibido.direcciones = direcciones(new DireccionVO("d1", "Mayor 2"), new DireccionVO("d3", "Alta"));
		recibido.empresa = new AggregationObject("e1", null);
		// Expected after merge: d1 takes the received street, d2 missing from the received map is
		// deleted, d3 is new, and the company known only by oid is marked new.
		guardado.merge(recibido);
		assertEquals("Ane Mari", guardado.nombre);
		assertEquals("Mayor 2", ((DireccionVO) guardado.direcciones.get("d1")).calle);
		assertEquals("d2", ((Map.Entry) guardado.direcciones.deletedObjects().iterator().next()).getKey());
		assertEquals("d3", ((Map.Entry) guardado.direcciones.newObjects().iterator().next()).getKey());
		assertTrue(guardado.empresa.isNew);
		String xml = AbstractValueObject.printXMLDebugInfo(guardado);
		assertTrue(xml, xml.contains("<deletedObjects>") && xml.contains("<oldObjects>") && xml.contains("<newObjects>"));
		// La empresa conocida solo por su oid toma el objeto recibido
		ClienteVO conEmpresa = new ClienteVO("c1", "Ane");
		conEmpresa.empresa = new AggregationObject("e1", new ClienteVO("e1", "Empresa"));
		guardado.merge(conEmpresa);
		assertSame(conEmpresa.empresa.obj, guardado.empresa.obj);
		// Sin empresa en lo recibido: se marca borrada
		guardado.merge(new ClienteVO("c1", "Ane"));
		assertTrue(guardado.empresa.isDeleted);
	}

	@Test
	public void reglasDeNegocio() {
		Regla padre = new Regla();
		padre.oid = "p";
		padre.nombre = "padre";
		Regla hijo = new Regla();
		hijo.oid = "h";
		padre.hijos = Arrays.asList(hijo);
		assertEquals(Arrays.asList("Falta el nombre de h"), padre.getBrokenRules());
		hijo.nombre = "hijo";
		assertNull(padre.getBrokenRules());
	}
}
