/*
 * Holds a menu's text, icon and options map.
 */
package p01.exe.ejie.test;

import java.util.HashMap;
import java.util.Map;

public class Menu {
	public String oid;
	public String text;
	public String icon;
	public Map options;

	public Menu() {
		options = new HashMap();
	}
	
	/**
	 * Leaves options null, unlike the no-argument constructor.
	 */
	public Menu(String oid) {
		this.oid = oid;
	}
}
