/*
 * Checks SQLHelpper against the "p01"/"p01DataBase" connection properties. tablas loads them once
 * and creates PRUEBA_SQL, and nuevaFila inserts rows under a fresh key. The tests then cover
 * getting connections directly and through JNDI (via ContextoPrueba), binding parameters, and
 * reading rows as string maps. They also cover commit and rollback, sequences, and reading and
 * writing CLOBs and BLOBs. A row can be picked by one key column or by a map of columns, and the
 * tests check the errors raised when a LOB or table is missing.
 */
package p01.exe.ejie.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SQLHelpper sobre la conexión p01DataBase de la configuración de ejemplo (H2 por el driver sustituto).
 */
public class SQLHelpperTest {
	/**
	 * Loaded once in tablas and shared by every test.
	 */
	private static Properties props;

	/** JNDI de prueba: un contexto que solo conoce el DataSource "jdbc/p01". */
	public static class ContextoPrueba implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> entorno) {
			JdbcDataSource ds = new JdbcDataSource();
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
			// closes.
			ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
					(p, m, args) -> m.getName().equals("lookup") && "jdbc/p01".equals(args[0]) ? ds : null);
		}
	}

	@BeforeClass
	public static void tablas() throws Exception {
		props = SQLHelpper.obtainConnectionProperties("p01", "p01DataBase");
		// The configured database is a file (see conexiones), so the table outlives a run; IF NOT
		// EXISTS makes reruns harmless.
		new SQLHelpper(props).executeStatement(new SQLHelpper().createStatement(
				"CREATE TABLE IF NOT EXISTS PRUEBA_SQL (A VARCHAR2(40), B VARCHAR2(10), N NUMBER(10), L NUMBER(19), F NUMBER(10,2), D DATE, TEXTO CLOB, DATOS BLOB)"));
	}

	/**
	 * texto is spliced into the SQL as is, such as "NULL" or "EMPTY_CLOB()", and decides whether
	 * TEXTO gets a CLOB to write to; DATOS always gets an empty BLOB. The method returns the
	 * generated key A.
	 */
	private static String nuevaFila(String b, String texto) throws SQLException {
		String a = "f" + System.nanoTime();
		SQLHelpper h = new SQLHelpper(props);
		SQLHelpper.StatementWrapper st = h.createStatement("INSERT INTO PRUEBA_SQL (A, B, TEXTO, DATOS) VALUES (?, ?, " + texto + ", EMPTY_BLOB())");
		st.setString(1, a);
		st.setString(2, b);
		h.executeStatement(st);
		return a;
	}

	@Test
	public void conexiones() throws Exception {
		Connection c = SQLHelpper.getConnection("p01", "p01DataBase");
		// The direct connection is a file-based H2 database under /datos/p01/bd.
		assertTrue(c.getMetaData().getURL().startsWith("jdbc:h2:/datos/p01/bd/p01"));
		SQLHelpper.closeConnection(c);
		// The old JNDI factory setting is saved so the finally block can restore or clear it for
		// later tests.
		String anterior = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContextoPrueba.class.getName());
		try {
			Properties ds = new Properties();
			// class=DataSource with a JNDI name in uri makes SQLHelpper look the connection up
			// through ContextoPrueba.
			ds.setProperty("class", "DataSource");
			ds.setProperty("uri", "jdbc/p01");
			assertEquals("jdbc:h2:mem:jndi", new SQLHelpper(ds).obtainConnection().getMetaData().getURL());
		} finally {
			if (anterior == null) System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			else System.setProperty(Context.INITIAL_CONTEXT_FACTORY, anterior);
		}
		try {
			SQLHelpper.getConnection("p01", "noExiste");
			fail();
		} catch (IllegalArgumentException e) {
			// An unknown connection name yields null properties, which is reported as an
			// IllegalArgumentException.
			assertTrue(e.getMessage().contains("Las propiedades para obtener la conexi\u00f3n no son validas (null)"));
		}
	}

	@Test
	public void consultasYTransacciones() throws Exception {
		String a = nuevaFila("x", "NULL");
		SQLHelpper h = new SQLHelpper(props);
		SQLHelpper.StatementWrapper up = h.createStatement("UPDATE PRUEBA_SQL SET N = ?, L = ?, F = ?, D = ? WHERE A = ?");
		up.setInt(1, 7);
		up.setLong(2, 12345678901L);
		up.setFloat(3, 2.5f);
		up.setDate(4, java.sql.Date.valueOf("2026-12-17"));
		up.setString(5, a);
		h.executeStatement(up);
		SQLHelpper.StatementWrapper sel = h.createStatement("SELECT N, L, F, D FROM PRUEBA_SQL WHERE A = ?");
		sel.setString(1, a);
		// getRows returns one map per row, keyed by column name with string values: 7 becomes "7"
		// and 2.5f becomes "2.5".
		List filas = h.getRows(sel);
		Map fila = (Map) filas.get(0);
		assertEquals("7", fila.get("N"));
		assertEquals("12345678901", fila.get("L"));
		assertEquals("2.5", fila.get("F"));
		// Only the prefix is checked, since the date text may carry a time part.
		assertTrue(((String) fila.get("D")).startsWith("2026-12-17"));
		// A query with no rows gives null, not an empty list.
		assertNull(h.getRows("SELECT A FROM PRUEBA_SQL WHERE A = 'no existe'"));

		// Una transacción deshecha no deja la fila; una confirmada sí
		for (boolean confirmar : new boolean[] { false, true }) {
			SQLHelpper tx = new SQLHelpper(props);
			tx.beginTransaction();
			SQLHelpper.StatementWrapper ins = tx.createStatement("INSERT INTO PRUEBA_SQL (A) VALUES (?)");
			String id = "tx" + System.nanoTime();
			ins.setString(1, id);
			tx.executeStatement(ins);
			if (confirmar) tx.commit();
			else tx.rollBackTransaction();
			// The check runs through a separate helper, h: the row is visible only after commit,
			// not after rollback.
			assertEquals(confirmar, h.getRows("SELECT A FROM PRUEBA_SQL WHERE A = '" + id + "'") != null);
		}
	}

	@Test
	public void secuencias() throws Exception {
		String nombre = "SEQ_PRUEBA_" + System.nanoTime();
		SQLHelpper h = new SQLHelpper(props);
		// With start 5 and step 1, the first two values are 5 and 6.
		h.createNewSequence(nombre, 5, 1);
		assertEquals(5, h.getSequenceNextValue(nombre));
		assertEquals(6, h.getSequenceNextValue(nombre));
	}

	@Test
	public void lobsLargosYCortos() throws Exception {
		// TEXTO starts as EMPTY_CLOB(), so updateCLOB has a CLOB to write to.
		String a = nuevaFila("x", "EMPTY_CLOB()");
		SQLHelpper h = new SQLHelpper(props);
		StringBuilder largo = new StringBuilder();
		for (int i = 0; i < 5000; i++) largo.append("línea ").append(i).append('\n');
		h.updateCLOB("PRUEBA_SQL", "TEXTO", "A", a, largo.toString());
		assertEquals(largo.toString(), h.loadCLOB("PRUEBA_SQL", "TEXTO", "A", a));
		// Loading "corto" back shows that a shorter value replaces the whole long text, with no
		// leftover tail.
		h.updateCLOB("PRUEBA_SQL", "TEXTO", "A", a, "corto");
		assertEquals("corto", h.loadCLOB("PRUEBA_SQL", "TEXTO", "A", a));
		Writer w = h.getCLOBWriter("PRUEBA_SQL", "TEXTO", "A", a);
		w.write("ab");
		// The writer is closed before the reader is opened, and the reader then sees "ab".
		w.close();
		StringWriter leido = new StringWriter();
		Reader r = h.getCLOBReader("PRUEBA_SQL", "TEXTO", "A", a);
		r.transferTo(leido);
		r.close();
		assertEquals("ab", leido.toString());

		byte[] datos = new byte[70000];
		new java.util.Random(3).nextBytes(datos);
		h.updateBLOB("PRUEBA_SQL", "DATOS", "A", a, datos);
		// The 70,000 bytes read back must match exactly.
		assertArrayEquals(datos, h.loadBLOB("PRUEBA_SQL", "DATOS", "A", a));
		OutputStream out = h.getBLOBOutputStream("PRUEBA_SQL", "DATOS", "A", a);
		out.write(new byte[] { 1, 2, 3 });
		// After close, the whole BLOB holds just these 3 bytes.
		out.close();
		InputStream in = h.getBLOBInputStream("PRUEBA_SQL", "DATOS", "A", a);
		assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		in.close();
	}

	@Test
	public void variasColumnasYFilaSinLob() throws Exception {
		String a = nuevaFila("uno", "EMPTY_CLOB()");
		SQLHelpper h = new SQLHelpper(props);
		SQLHelpper.StatementWrapper otra = h.createStatement("INSERT INTO PRUEBA_SQL (A, B, TEXTO) VALUES (?, 'dos', EMPTY_CLOB())");
		otra.setString(1, a);
		h.executeStatement(otra);
		// Both rows share A and differ only in B, so this map of column values picks out a single
		// row.
		Map dos = new HashMap();
		dos.put("A", a);
		dos.put("B", "dos");
		h.updateCLOB("PRUEBA_SQL", "TEXTO", dos, "de la fila dos");
		assertEquals("de la fila dos", h.loadCLOB("PRUEBA_SQL", "TEXTO", dos));
		Map uno = new HashMap(dos);
		uno.put("B", "uno");
		// The other row's EMPTY_CLOB reads back as "", not as null.
		assertEquals("", h.loadCLOB("PRUEBA_SQL", "TEXTO", uno));

		String sinLob = nuevaFila("x", "NULL");
		try {
			// TEXTO is NULL on this row, so there is no CLOB to update, and the error says to
			// initialise it with EMPTY_CLOB().
			h.updateCLOB("PRUEBA_SQL", "TEXTO", "A", sinLob, "x");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Probablemente antes hay que inicializar el CLOB con un EMPTY_CLOB()"));
		}
		// Cerrar un writer sin CLOB falla, pero suelta el bloqueo de la fila
		Writer w = h.getCLOBWriter("PRUEBA_SQL", "TEXTO", "A", sinLob);
		try {
			w.close();
			fail();
		} catch (java.io.IOException e) {
		}
		SQLHelpper.StatementWrapper up = h.createStatement("UPDATE PRUEBA_SQL SET B = 'y' WHERE A = ?");
		up.setString(1, sinLob);
		// This update would wait on a row lock if closing the writer had not released it.
		h.executeStatement(up);
		// Un error de la consulta no se confunde con un valor vacío
		try {
			// The table does not exist, so the reader must throw rather than return an empty
			// value.
			h.getCLOBReader("NO_EXISTE", "TEXTO", "A", sinLob);
			fail();
		} catch (SQLException e) {
		}
	}
}
