package p01.exe.ejie.mapping.xo;

/** Elemento de las colecciones del objeto de prueba del mapeo. */
public class Linea {
	public String oid;
	public String articulo;
}
