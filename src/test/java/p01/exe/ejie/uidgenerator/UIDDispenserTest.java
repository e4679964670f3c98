/*
 * Checks UIDDispenser ids from memory and from the uids table, and checks the Key counter. An id
 * is the high key in hex, then the low key in hex, then a fixed suffix. Low values carry into the
 * high key, and the dispenser fails when the high key runs out. main runs in a child JVM as a
 * second start of the application, to show that the database dispenser resumes with a fresh high
 * value.
 */
package p01.exe.ejie.uidgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import p01.exe.ejie.sql.SQLHelpper;

/**
 * Identificadores únicos en memoria y en la tabla uids de la configuración de ejemplo.
 */
public class UIDDispenserTest {

	/** Otro arranque de la aplicación: inicia el dispensador de base de datos y escribe un id. */
	public static void main(String[] args) throws Exception {
		// args[0] is the sequence name, which must already have a row in uids.
		UIDDispenser.initBDDispenser(args[0], SQLHelpper.obtainConnectionProperties("p01", "uidGenerator"));
		System.out.println("ID=" + UIDDispenser.getDispenser(args[0]).getNextId());
	}

	@Test
	public void enMemoriaConAcarreoYAgotamiento() throws Exception {
		// With one high byte and one low byte, ids are four hex digits plus the suffix, starting
		// at "0101@m".
		UIDDispenser.initMemoryDispenser("pruebaMemoria", "@m", 1, 1);
		UIDDispenser d = UIDDispenser.getDispenser("pruebaMemoria");
		assertEquals("0101@m", d.getNextId());
		assertEquals("0102@m", d.getNextId());
		// Uses 0103 to 01FE (252 ids), so the next one is 01FF, and then the low byte wraps to
		// 0200.
		for (int i = 3; i < 255; i++) d.getNextId();
		assertEquals("01FF@m", d.getNextId());
		assertEquals("0200@m", d.getNextId());
		assertEquals("0201@m", d.getNextId());
		String ultimo = null;
		try {
			// Loops until the high byte is exhausted; the last id returned is FFFF.
			for (;;) ultimo = d.getNextId();
		} catch (UIDDispenserException e) {
			assertTrue(e.getMessage().contains("Se han agotado los HIGH"));
		}
		assertEquals("FFFF@m", ultimo);
	}

	@Test
	public void enBaseDeDatosTrasUnReinicio() throws Exception {
		String secuencia = "s" + System.nanoTime();
		SQLHelpper h = new SQLHelpper(SQLHelpper.obtainConnectionProperties("p01", "uidGenerator"));
		// Two high bytes and one low byte give ids of six hex digits, such as "000101@bd".
		SQLHelpper.StatementWrapper st = h.createStatement("INSERT INTO uids (sequenceName, highBytes, lowBytes, uniqueID) VALUES (?, 2, 1, '@bd')");
		st.setString(1, secuencia);
		h.executeStatement(st);
		UIDDispenser.initBDDispenser(secuencia, SQLHelpper.obtainConnectionProperties("p01", "uidGenerator"));
		UIDDispenser d = UIDDispenser.getDispenser(secuencia);
		assertEquals("000101@bd", d.getNextId());
		// Uses 0102 to 01FF (254 ids), so the next id carries into high value 0002.
		for (int i = 2; i <= 255; i++) d.getNextId();
		assertEquals("000200@bd", d.getNextId());
		// The current high value, 0002, is already stored in the table.
		assertEquals("0002", new BDUIDPersist(null).getHighKeyValue(secuencia).toString());

		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), UIDDispenserTest.class.getName(), secuencia).redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(salida, 0, p.waitFor());
		// The new process starts at high value 0003 (000301), skipping the unused low values of
		// 0002.
		assertTrue(salida, salida.contains("ID=000301@bd"));

		try {
			// An unknown sequence name fails at init time with an error naming it.
			UIDDispenser.initBDDispenser("noExiste", null);
			fail();
		} catch (UIDDispenserException e) {
			assertTrue(e.getMessage().contains("La secuencia 'noExiste' no existe en la base de datos"));
		}
	}

	@Test
	public void claves() throws Exception {
		// A 2-byte key prints as four hex digits, starting at "0000".
		Key k = new Key(2);
		assertEquals("0000", k.toString());
		k.increment();
		assertEquals("0001", new Key(k.toString()).toString());
		Key max = new Key("FFFF");
		try {
			// FFFF is the maximum for 2 bytes, so incrementing it throws.
			max.increment();
			fail();
		} catch (MaxForKeyReachedException e) {
		}
		max.setToZero();
		assertEquals("0000", max.toString());
	}
}
