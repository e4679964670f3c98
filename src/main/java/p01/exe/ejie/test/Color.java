/*
 * Pairs an identifier with the code string that EJGVMainMenuDef.getColor returns.
 */
package p01.exe.ejie.test;

public class Color {
	public String oid;
	public String code;

	public Color() {
	}

	public Color(String oid, String code) {
		this.oid = oid;
		this.code = code;
	}
}
