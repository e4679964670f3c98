package p01.exe.ejie.uidgenerator;

/**
 * Descripción: Prueba del UIDDispenser con esquema en memoria
 * 
 */
public class pruebaUIDGenerator {
	/**
	 * Psvm
	 * 
	 * @param args
	 *            Argumentos de entrada
	 */
	public static void main(String[] args) {
		try {
			// Memory sequence with two-byte high and low parts; every id ends with the uniqueID
			// given here.
			UIDDispenser.initMemoryDispenser("prueba", "uids.example", 2, 2);
			UIDDispenser disp = UIDDispenser.getDispenser("prueba");
			String id = null;

			for (int i = 0; i < 70000; i++) {
				id = disp.getNextId();
				System.out.println("El UID " + i + " generado es:" + id);
			}
			System.out.println("==================");
		} catch (Exception e) {
			// Any failure, such as running out of high values, stops the loop with only the
			// message printed.
			System.out.println("Excepcion!!" + e.getMessage());
		}
	}

}
