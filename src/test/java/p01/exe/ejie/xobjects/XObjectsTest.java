/*
 * Tests xobjects business objects through a Registro subclass whose do* hooks record each call in
 * the shared llamadas list, so save is checked by the order of calls it makes. Load takes a VO
 * from doSelectClass plus its dependent client; save walks new, changed and deleted dependents;
 * merge, broken rules and the XML debug dump are checked on plain value objects.
 */
package p01.exe.ejie.xobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import p01.exe.ejie.util.StateMap;

/**
 * Objetos de valor y de negocio de xobjects: mezcla, reglas y carga y guardado por los ganchos do*.
 */
public class XObjectsTest {
	/**
	 * Shared by every test and never reset by JUnit; each test clears it just before the calls it
	 * asserts.
	 */
	static final List<String> llamadas = new ArrayList<String>();

	/**
	 * As a CompositionValueObject, a ClienteVO field is treated as a composition dependent, as the
	 * debug dump's associationType shows.
	 */
	public static class ClienteVO extends CompositionValueObject {
		public String nombre;
		public ClienteVO() {}
		public ClienteVO(String oid, String nombre) { this.oid = oid; this.nombre = nombre; }
		List _getThisObjectBrokenRules() {
			return nombre == null ? Arrays.asList("El cliente " + oid + " no tiene nombre") : null;
		}
	}

	public static class LineaVO extends CompositionValueObject {
		public String articulo;
		public LineaVO() {}
		public LineaVO(String oid, String articulo) { this.oid = oid; this.articulo = articulo; }
	}

	public static class PedidoVO extends AbstractValueObject {
		public String numero;
		public ClienteVO cliente;
		public List contactos;
		public PedidoVO() {}
		public PedidoVO(String oid) { super(oid); }
	}

	public static class FacturaVO extends AbstractValueObject {
		public String numero;
		public CompositionMap lineas;
		public FacturaVO() {}
		public FacturaVO(String oid) { super(oid); }
	}

	/** Negocio de prueba: registra cada gancho que se llama. */
	public abstract static class Registro extends AbstractBusinessObject {
		public void doDeleteClass() { llamadas.add("borrar " + oid); }
		public void doUpdateClass(AbstractValueObject vo) { llamadas.add("modificar " + vo.oid); }
		public void doInsertClass(AbstractValueObject vo) { llamadas.add("insertar " + vo.oid); }
		public void doUnLinkAggregationDepObj(String r, String oid) { llamadas.add("desenlazar " + r + " " + oid); }
		public void doLinkAggregationDepObj(String r, String oid) { llamadas.add("enlazar " + r + " " + oid); }
		public void doUpdateAggregationDepObjLink(String r, String oid) { llamadas.add("reenlazar " + r + " " + oid); }
		public void doDeleteCompositionDepObj(String r, String oid) { llamadas.add("borrar " + r + " " + oid); }
		public void doInsertCompositionDepObj(String r, AbstractValueObject vo) { llamadas.add("insertar " + r + " " + vo.oid); }
		public void doUpdateCompositionDepObj(String r, AbstractValueObject vo) { llamadas.add("modificar " + r + " " + vo.oid); }
		public List doFindAll() { return null; }
	}

	public static class Pedido extends Registro {
		public AbstractValueObject doSelectClass() {
			PedidoVO vo = new PedidoVO(oid);
			vo.numero = "N-" + oid;
			return vo;
		}
	}

	public static class Cliente extends Registro {
		public AbstractValueObject doSelectClass() { return new ClienteVO(oid, "Cliente " + oid); }
		/**
		 * load is expected to find the order's client through this method: order 7 gives oid c-7,
		 * which doSelectClass names Cliente c-7.
		 */
		public String findByPedido(String oidPedido) { return "c-" + oidPedido; }
	}

	public static class Factura extends Registro {
		/**
		 * Returning null makes load report false.
		 */
		public AbstractValueObject doSelectClass() { return null; }
	}

	@Test
	public void cargaConSuDependiente() throws Exception {
		Pedido p = new Pedido();
		assertTrue(p.load("7"));
		PedidoVO vo = (PedidoVO) p.getData();
		assertEquals("N-7", vo.numero);
		assertEquals("Cliente c-7", vo.cliente.nombre);
		assertFalse(new Factura().load("x"));
		// Con el mismo cliente se modifica; sin él, se borra
		llamadas.clear();
		PedidoVO nuevo = new PedidoVO("7");
		nuevo.cliente = new ClienteVO("c-7", "Otro");
		p.setData(nuevo);
		p.save();
		p.setData(new PedidoVO("7"));
		p.save();
		// The same client oid is saved as a change, while a PedidoVO without client deletes the
		// stored one; each save starts with the order itself.
		assertEquals(Arrays.asList("modificar 7", "modificar cliente c-7", "modificar 7", "borrar cliente c-7"), llamadas);
	}

	@Test
	public void guardaNuevosModificadosYBorrados() throws Exception {
		llamadas.clear();
		FacturaVO vo = new FacturaVO("f1");
		vo.lineas = new CompositionMap();
		vo.lineas.put("l1", new LineaVO("l1", "a"));
		vo.lineas.put("l2", new LineaVO("l2", "b"));
		// Marking l1 and l2 as stored lets the later remove count as a deletion and l3, added
		// afterwards, as new.
		vo.lineas.setAllNotNew();
		vo.lineas.remove("l1");
		vo.lineas.put("l3", new LineaVO("l3", "c"));
		Factura f = new Factura();
		f.setData(vo);
		f.save();
		// f1 is still new, so it is inserted; lines follow in the order deleted, new, then
		// modified, l2 counting as modified though its data did not change.
		assertEquals(Arrays.asList("insertar f1", "borrar lineas l1", "insertar lineas l3", "modificar lineas l2"), llamadas);

		// Mezclar un mapa recibido conserva el seguimiento de altas y bajas
		FacturaVO guardada = new FacturaVO("f2");
		guardada.lineas = new CompositionMap();
		guardada.lineas.put("l1", new LineaVO("l1", "a"));
		guardada.lineas.put("l2", new LineaVO("l2", "b"));
		guardada.lineas.setAllNotNew();
		// Marks f2 as stored, so save modifies rather than inserts it.
		guardada.isNew = false;
		FacturaVO recibida = new FacturaVO("f2");
		recibida.lineas = new CompositionMap();
		recibida.lineas.put("l2", new LineaVO("l2", "b2"));
		// l1, absent from the received map, ends up deleted, and l2 takes the received article.
		guardada.merge(recibida);
		llamadas.clear();
		f.setData(guardada);
		f.save();
		assertEquals(Arrays.asList("modificar f2", "borrar lineas l1", "modificar lineas l2"), llamadas);
	}

	@Test
	public void mezclaReglasYDepuracion() throws Exception {
		PedidoVO guardado = new PedidoVO("p1");
		guardado.cliente = new ClienteVO("c1", "Ane");
		PedidoVO recibido = new PedidoVO("p1");
		recibido.numero = "N1";
		recibido.cliente = new ClienteVO("c1", null);
		recibido.contactos = Arrays.asList(new ClienteVO("c2", null));
		// Rules are gathered from the cliente field first, then from each element of contactos.
		assertEquals(Arrays.asList("El cliente c1 no tiene nombre", "El cliente c2 no tiene nombre"), recibido.getBrokenRules());
		assertFalse(recibido.isValid());
		guardado.merge(recibido);
		assertEquals("N1", guardado.numero);
		// Merge copies received values even when null, so the stored client loses its name.
		assertEquals(null, guardado.cliente.nombre);
		String depuracion = AbstractValueObject.printXMLDebugInfo(guardado);
		// The dump opens with the binary class name, $ included, and shows contactos as an empty
		// element.
		assertTrue(depuracion, depuracion.startsWith("<p01.exe.ejie.xobjects.XObjectsTest$PedidoVO>") && depuracion.contains("<contactos/>")
				&& depuracion.contains("<cliente associationType='composition'>"));
		assertEquals("N1", guardado.gS("numero"));
		assertTrue(new PedidoVO("p1").isValid());
	}
}
