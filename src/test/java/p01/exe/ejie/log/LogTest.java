/*
 * Exercises component persistence, daily access logs and the ConsultaLog statistics on the sample
 * database. Each run uses a fresh application code. Setup saves three components, makes detalle a
 * dependent of noticias, and records nine accesses over two months. All later counts come from
 * that fixed data. Accesses to a child are also counted for its parent, so noticias totals include
 * detalle's accesses.
 */
package p01.exe.ejie.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.uidgenerator.UIDDispenser;

/**
 * Componentes, logs de acceso y estadísticas sobre la base de datos de la configuración de ejemplo.
 * Cada ejecución usa su propio código de aplicación.
 */
public class LogTest {
	/**
	 * dd/MM/yyyy parser for the dates the test writes out.
	 */
	private static final SimpleDateFormat DIA = new SimpleDateFormat("dd/MM/yyyy");
	private static String app;
	private static Componente portada, noticias, detalle;

	private static Date dia(String d) throws Exception {
		return DIA.parse(d);
	}

	/**
	 * Saves an active component (state 1) with the given category and returns the component held
	 * by the persister after save, which carries the assigned UID.
	 */
	private static Componente guardar(String codComp, String categoria) throws Exception {
		Componente c = new Componente(app, codComp, "Nombre " + codComp, "/" + codComp);
		c.setCategory(categoria);
		c.setEstado("1");
		ComponentePersist cp = new ComponentePersist();
		cp.setData(c);
		cp.save();
		return cp.componente;
	}

	/** Registra un acceso como lo hace una aplicación: carga el log del día o crea uno nuevo. */
	private static void acceso(Componente c, String fecha, String ip) throws Exception {
		LogElementPersist lp = new LogElementPersist();
		LogElement le;
		// load returns true when the component already has a log for that day, so repeat accesses
		// on one day add to a single row.
		if (lp.load(c, dia(fecha))) le = lp.getLogElement();
		else le = new LogElement(c, new java.sql.Date(dia(fecha).getTime()));
		le.incAccesos();
		le.addIPObject(ip, new Time(System.currentTimeMillis()));
		lp.setData(le);
		lp.save();
	}

	@BeforeClass
	public static void datos() throws Exception {
		// The UID dispenser must be set up before any component or log is saved.
		UIDDispenser.initBDDispenser("p01Logs", SQLHelpper.obtainConnectionProperties("p01", "uidGenerator"));
		// nanoTime modulo 10^8 needs at most six base-36 digits, since 36^5 = 60466176 < 10^8 <
		// 36^6. The code is therefore at most seven characters, within the 10-character limit the
		// failing insert below relies on.
		app = "L" + Long.toString(System.nanoTime() % 100000000L, 36);
		portada = guardar("portada", "inicio");
		noticias = guardar("noticias", "info");
		detalle = guardar("detalle", "info");
		ComponentePersist cp = new ComponentePersist();
		cp.setData(noticias);
		// Registers detalle as a dependent of noticias; the parent totals and the sub-component
		// queries depend on this link.
		cp.insertDependentComponent(detalle.getUID());
		// Accesos en varios días, semanas y meses (diciembre de 2026 y enero de 2027)
		String[][] accesos = { { "portada", "01/12/2026" }, { "portada", "01/12/2026" }, { "portada", "06/12/2026" },
				{ "portada", "07/12/2026" }, { "portada", "05/01/2027" }, { "noticias", "01/12/2026" },
				{ "detalle", "01/12/2026" }, { "detalle", "02/12/2026" }, { "detalle", "02/12/2026" } };
		// Gives portada 4 accesses in the first month (two on day 1, then days 6 and 7) and 1 in
		// the second. noticias gets 1 on day 1. detalle gets 1 on day 1 and 2 on day 2.
		for (String[] a : accesos)
			acceso(a[0].equals("portada") ? portada : a[0].equals("noticias") ? noticias : detalle, a[1], "10.0.0.1");
	}

	@Test
	public void componentes() throws Exception {
		// A saved UID is 19 characters long and ends in p01.
		assertTrue(portada.getUID().endsWith("p01") && portada.getUID().length() == 19);
		ComponentePersist cp = new ComponentePersist();
		assertTrue(cp.load(app, "portada"));
		assertEquals(portada.getUID(), cp.componente.getUID());
		cp.componente.setNombre("Portada nueva");
		cp.save();
		ComponentePersist otro = new ComponentePersist();
		// Loads the same row by UID: the new name must be stored and the category left as it was.
		otro.load(portada.getUID());
		assertEquals("Portada nueva", otro.componente.nombre);
		assertEquals("inicio", otro.componente.categoria);

		ComponentePersist padre = new ComponentePersist();
		padre.load(noticias.getUID());
		padre.loadDependentComponents();
		assertEquals(detalle.getUID(), padre.componente.dependentComponents.get("detalle"));

		Componente borrar = guardar("borrar", "x");
		ComponentePersist b = new ComponentePersist();
		b.setData(borrar);
		b.delete();
		// After delete, loading by application and code must find nothing.
		assertFalse(new ComponentePersist().load(app, "borrar"));

		// Un alta fallida (CODAPLIC de más de 10) no deja uid, y guardar de nuevo vuelve a intentar el alta
		Componente largo = new Componente(app + "-demasiado-largo", "largo", "Largo", "/largo");
		ComponentePersist l = new ComponentePersist();
		l.setData(largo);
		try {
			l.save();
			fail();
		} catch (java.sql.SQLException e) {
			assertNull(largo.getUID());
		}
	}

	@Test
	public void accesosPorDiaConIpYPadre() throws Exception {
		LogElementPersist lp = new LogElementPersist();
		assertTrue(lp.load(detalle, dia("02/12/2026")));
		// detalle had two accesses on day 2, stored as one log with two IP rows.
		assertEquals(2, lp.getLogElement().getAccesos());
		assertEquals(2, lp.getLogElement().ipObjectList.size());
		assertEquals("10.0.0.1", ((IPObject) lp.getLogElement().ipObjectList.get(0)).getIP());
		// Dos IPs seguidas, en el mismo milisegundo, son dos filas
		for (int i = 0; i < 2; i++) {
			IPObjectPersist ip = new IPObjectPersist();
			ip.setData(new IPObject(lp.getLogElement().getUID(), "10.0.0.2", new Time(0)));
			ip.insert();
		}
		assertTrue(lp.load(detalle, dia("02/12/2026")));
		// The two extra inserts raise the IP rows from 2 to 4.
		assertEquals(4, lp.getLogElement().ipObjectList.size());
		// Los accesos a detalle cuentan también para su padre, noticias
		assertTrue(lp.load(noticias, dia("01/12/2026")));
		// Day 1 for noticias is its own access plus detalle's: 1 + 1 = 2.
		assertEquals(2, lp.getLogElement().getAccesos());
		assertTrue(lp.load(noticias, dia("02/12/2026")));
		assertEquals(2, lp.getLogElement().getAccesos());
		// No access on day 3 means no log, and load returns false.
		assertFalse(lp.load(detalle, dia("03/12/2026")));
		// loadComponente adds portada's logs across the range: 2 + 1 + 1 = 4, starting at the
		// first day.
		assertTrue(lp.loadComponente(portada, dia("01/12/2026"), dia("31/12/2026")));
		assertEquals(4, lp.getLogElement().getAccesos());
		assertEquals(dia("01/12/2026"), lp.getLogElement().getFechaInicio());
	}

	/**
	 * Sum of getAccesos over a list of LogElement.
	 */
	private static int suma(List logs) {
		int total = 0;
		for (Object o : logs) total += ((LogElement) o).getAccesos();
		return total;
	}

	/**
	 * Access counts of a list of LogElement, in list order.
	 */
	private static int[] accesos(List logs) {
		int[] r = new int[logs.size()];
		for (int i = 0; i < r.length; i++) r[i] = ((LogElement) logs.get(i)).getAccesos();
		return r;
	}

	@Test
	public void estadisticas() throws Exception {
		ConsultaLog c = new ConsultaLog();
		Date ini = dia("01/12/2026"), fin = dia("31/01/2027");
		// Only top-level components are listed, so dependent detalle is left out even though it is
		// in the info category.
		assertEquals(new HashSet(List.of(portada.getUID(), noticias.getUID())), new HashSet(c.getComponentesAplic(app)));
		assertEquals(List.of(noticias.getUID()), c.getComponentesAplicByCat(app, "info"));
		assertEquals(2, c.getComponentesAplicByState(app, "1").size());
		assertEquals(List.of(detalle.getUID()), c.getSubComponentesAplic(app, "noticias"));
		// Four day logs for portada: day 1 (one row for two accesses), days 6 and 7, and one day
		// in the second month.
		assertEquals(4, c.getLog(app, "portada", ini, fin).size());

		Map meses = c.getLogsBetweenDatesGroupedByMonth(app, ini, fin);
		// Per month portada has [4, 1], the two months of the range.
		assertEquals("[4, 1]", java.util.Arrays.toString(accesos((List) meses.get(portada.getUID()))));
		Map semanas = c.getLogsBetweenDatesGroupedByWeek(app, ini, dia("13/12/2026"));
		// Semanas de lunes a domingo: 1-6, 7-13 de diciembre
		assertEquals("[3, 1]", java.util.Arrays.toString(accesos((List) semanas.get(portada.getUID()))));
		// The range spans two calendar years, giving the same [4, 1] as the monthly grouping.
		Map anios = c.getLogsBetweenDatesGroupedByYear(app, ini, fin);
		assertEquals("[4, 1]", java.util.Arrays.toString(accesos((List) anios.get(portada.getUID()))));
		// The day periods stop before the end date, so days 1 and 2 give noticias [2, 2].
		Map dias = c.getLogsBetweenDatesGroupedByDay(app, ini, dia("03/12/2026"));
		assertEquals("[2, 2]", java.util.Arrays.toString(accesos((List) dias.get(noticias.getUID()))));
		assertEquals(1, c.getLogsBetweenDatesGroupedByMonthAndCat(app, ini, fin, "info").size());
		// Weeks: noticias gets 2 on day 1 and 2 on day 2, a total of 4.
		assertEquals(4, suma((List) c.getLogsBetweenDatesGroupedByWeekAndCat(app, ini, dia("13/12/2026"), "info").get(noticias.getUID())));
		assertEquals(4, suma((List) c.getLogsBetweenDatesGroupedByYearAndCat(app, ini, fin, "info").get(noticias.getUID())));
		// The range ends at day 2, so only day 1 counts: 2.
		assertEquals(2, suma((List) c.getLogsBetweenDatesGroupedByDayAndCat(app, ini, dia("02/12/2026"), "info").get(noticias.getUID())));
		// Los hijos de noticias
		assertEquals(3, suma((List) c.getLogsBetweenDatesGroupedByMonth(app, "noticias", ini, fin).get(detalle.getUID())));
		assertEquals(3, suma((List) c.getLogsBetweenDatesGroupedByWeek(app, "noticias", ini, dia("13/12/2026")).get(detalle.getUID())));
		assertEquals(3, suma((List) c.getLogsBetweenDatesGroupedByYear(app, "noticias", ini, fin).get(detalle.getUID())));
		assertEquals(3, suma((List) c.getLogsBetweenDatesGroupedByDay(app, "noticias", ini, dia("03/12/2026")).get(detalle.getUID())));

		List masVisitados = c.getMostVisitedBetweenDate(app, ini, fin);
		// Two entries: the top-level components portada and noticias.
		assertEquals(2, masVisitados.size());
		// Los accesos de los hijos del contenedor noticias
		List hijos = c.getMostVisitedBetweenDate(app, "noticias", ini, fin);
		assertEquals(detalle.getUID(), ((LogElement) hijos.get(0)).componente.getUID());
		assertEquals(3, suma(hijos));
		// Most visited code per day: portada on day 1, detalle on day 2, and null for a day with
		// no accesses.
		assertEquals("portada", c.getMostVisiteByDay(app, dia("01/12/2026")));
		assertEquals("detalle", c.getMostVisiteByDay(app, dia("02/12/2026")));
		assertNull(c.getMostVisiteByDay(app, dia("03/12/2026")));
	}

	@Test
	public void periodosDeFechas() throws Exception {
		DateManager dm = new DateManager();
		// Three week pairs running Monday to Sunday, the first clipped at the start date; the
		// second begins on the Monday after the first Sunday.
		List semanas = dm.getWeekList(dia("02/12/2026"), dia("15/12/2026"));
		assertEquals(3, semanas.size());
		assertEquals(dia("06/12/2026"), ((Date[]) semanas.get(0))[1]);
		assertEquals(dia("07/12/2026"), ((Date[]) semanas.get(1))[0]);
		// Month pairs end on the last day of each month, so the middle pair ends on the 28th.
		List meses = dm.getMonthList(dia("15/01/2027"), dia("10/03/2027"));
		assertEquals(3, meses.size());
		assertEquals(dia("28/02/2027"), ((Date[]) meses.get(1))[1]);
		// A range across the turn of the year gives one pair per year.
		assertEquals(2, dm.getYearList(dia("15/12/2026"), dia("10/01/2027")).size());
		// The four calendar days give three pairs, since the end date only closes the last one.
		assertEquals(3, dm.getDayList(dia("30/12/2026"), dia("02/01/2027")).size());
		// Fin en lunes, en día 1 de mes y en 1 de enero: el último día queda en su propio par
		semanas = dm.getWeekList(dia("02/12/2026"), dia("14/12/2026"));
		assertEquals(3, semanas.size());
		// The third pair starts on the Monday that is also the end date.
		assertEquals(dia("14/12/2026"), ((Date[]) semanas.get(2))[0]);
		meses = dm.getMonthList(dia("15/01/2027"), dia("01/03/2027"));
		assertEquals(3, meses.size());
		assertEquals(dia("28/02/2027"), ((Date[]) meses.get(1))[1]);
		// The third month pair starts on the 1st, which is the end date.
		assertEquals(dia("01/03/2027"), ((Date[]) meses.get(2))[0]);
		List anios = dm.getYearList(dia("15/12/2026"), dia("01/01/2027"));
		// The first year pair ends on the last day of the year before the end date.
		assertEquals(dia("31/12/2026"), ((Date[]) anios.get(0))[1]);
		assertEquals(2, anios.size());
	}
}
