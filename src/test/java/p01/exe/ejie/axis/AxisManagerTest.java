/*
 * Checks how AxisManager reads axis definitions from the Ejes table and builds their data through
 * loader classes named in each row. The test inserts one list axis and one tree axis whose loaders
 * are the nested classes here, then checks the descriptor, caching, reloading and the errors for a
 * wrong axis type or an unknown id. The static counter is shared between the list loader and the
 * test, so it shows how many times AxisManager actually called the loader.
 */
package p01.exe.ejie.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.util.xtree.XTree;

/**
 * Ejes de catálogo de la tabla Ejes, cargados por clases de la aplicación (aquí, las de la prueba).
 */
public class AxisManagerTest {
	/**
	 * Incremented on each Provincias load; the test compares it with a value read beforehand, so
	 * loads from other tests do not matter.
	 */
	static int cargas;

	public static class Provincias implements IListAxisLoader {
		public Map loadListAxis(String id) {
			cargas++;
			Map m = new HashMap();
			AxisElement bizkaia = new AxisElement("48");
			bizkaia.set("nombre", "Bizkaia");
			m.put("48", bizkaia);
			return m;
		}
	}

	public static class Territorio implements ITreeAxisLoader {
		public XTree loadTreeAxis(String id) {
			XTree raiz = new XTree(new AxisElement("eus"));
			raiz.addChild(new XTree(new AxisElement("48")));
			return raiz;
		}
	}

	/**
	 * Inserts an Ejes row whose OID and appId are both the given id, with the loader's class name
	 * in the loader column; tipo 0 is the list axis and 1 the tree axis in the test below.
	 */
	private static void eje(String appId, int tipo, Class loader) throws Exception {
		SQLHelpper h = new SQLHelpper(SQLHelpper.obtainConnectionProperties("p01", "axisManager"));
		SQLHelpper.StatementWrapper st = h.createStatement("INSERT INTO Ejes (OID, appId, tipo, nombre, loader, loaderType, descripcionCastellano, descripcionEuskera) VALUES (?, ?, ?, ?, ?, 0, 'Provincias', 'Probintziak')");
		st.setString(1, appId);
		st.setString(2, appId);
		st.setInt(3, tipo);
		st.setString(4, "Eje " + appId);
		st.setString(5, loader.getName());
		h.executeStatement(st);
	}

	@Test
	public void ejesDeListaYArbol() throws Exception {
		// nanoTime-based ids keep rows from earlier runs in the same database from clashing.
		String lista = "l" + System.nanoTime(), arbol = "a" + System.nanoTime();
		eje(lista, 0, Provincias.class);
		eje(arbol, 1, Territorio.class);
		AxisManager am = AxisManager.getAxisManager();
		// Reloads before the first query so the rows just inserted are picked up.
		am.reloadAllAxis();
		AxisDescriptor d = am.getAxisDescriptor(lista);
		assertEquals("Eje " + lista, d.getName());
		assertEquals(AxisDescriptor.LIST_AXIS, d.getAxisType());
		int antes = cargas;
		Map m = am.getListAxis(lista);
		// The same map instance and a single extra load show that the list data is cached after
		// the first call.
		assertSame(m, am.getListAxis(lista));
		assertEquals(antes + 1, cargas);
		assertEquals("Bizkaia", am.getListAxisAsMap(lista, "nombre").get("48"));
		// reloadAxisData calls the loader at once, bringing the counter to two more than before.
		am.reloadAxisData(lista);
		assertEquals(antes + 2, cargas);
		// reloadAllAxis loads nothing by itself; the counter only moves on the next getListAxis.
		am.reloadAllAxis();
		am.getListAxis(lista);
		assertEquals(antes + 3, cargas);
		XTree t = am.getTreeAxis(arbol);
		assertEquals("48", ((XTree) t.getChildren().get(0)).getElement().oid);
		try {
			// A tree axis asked for as a list must raise AxisLoaderException.
			am.getListAxis(arbol);
			fail();
		} catch (AxisLoaderException e) {
		}
		try {
			am.getAxisDescriptor("noExiste");
			fail();
		} catch (AxisNotFoundException e) {
		}
	}
}
