/*
 * Checks AbstractExecQueue through Cola, a subclass that records each item it serves. The serving
 * thread waits until the queue reaches the upper limit. It then serves items in order until the
 * lower limit is left, and flush serves whatever remains. Bad limits are rejected, and
 * TestExecQueue is run in a child JVM to check that it serves all 50 items and exits.
 */
package p01.exe.ejie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * Cola servida por su hilo entre los límites inferior y superior.
 */
public class AbstractExecQueueTest {

	private static class Cola extends AbstractExecQueue {
		/**
		 * A CopyOnWriteArrayList, because the serving thread adds to it while the test thread
		 * reads it.
		 */
		final List servidos = new CopyOnWriteArrayList();
		Cola(int inf, int sup) { super(inf, sup); }
		public void service(Object dato) { servidos.add(dato); }
	}

	private static void esperar(Cola cola, int servidos) throws InterruptedException {
		// Waits up to 500 × 10 ms for the count to be reached.
		for (int i = 0; i < 500 && cola.servidos.size() < servidos; i++) Thread.sleep(10);
	}

	@Test
	public void sirveAlLlegarAlLimiteSuperiorYFlushVacia() throws Exception {
		// With limits 2 and 5, nothing is served at 4 items; at 5 items, d1 to d3 are served and 2
		// are left.
		Cola cola = new Cola(2, 5);
		Thread.sleep(100); // el hilo servidor se duerme hasta que la cola llegue al limite
		for (int i = 1; i <= 4; i++) cola.push("d" + i);
		Thread.sleep(100);
		assertEquals(0, cola.servidos.size());
		cola.push("d5");
		esperar(cola, 3);
		Thread.sleep(100);
		assertEquals(java.util.Arrays.asList("d1", "d2", "d3"), cola.servidos);
		assertEquals(2, cola.size());
		cola.flush();
		// By the time flush returns, both remaining items have been served.
		assertEquals(5, cola.servidos.size());
		assertTrue(cola.isEmpty());

		// Llega al limite mientras el hilo va a dormirse (retenido en su SysLog): los sirve igual
		Cola otra;
		synchronized (SysLog.getSysLog()) {
			SysLog.reset();
			otra = new Cola(0, 3);
			Thread.sleep(100);
			for (int i = 1; i <= 3; i++) otra.push("e" + i);
		}
		esperar(otra, 3);
		// With limits 0 and 3, all three items are served even though they arrived while the
		// thread was held.
		assertEquals(3, otra.servidos.size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void limitesIncorrectos() {
		// Equal lower and upper limits are rejected.
		new Cola(5, 5);
	}

	@Test
	public void elProgramaDePruebaSirveSusCincuentaYTermina() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "p01.exe.ejie.util.TestExecQueue").redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		// Splitting with limit -1 keeps every piece, so the piece count minus one is the number of
		// lines served.
		assertEquals(50, salida.split(">>>>>>>>Sirviendo a ", -1).length - 1);
		assertTrue(salida.contains("Sirviendo a Objeto 50"));
	}
}
