package p01.exe.ejie.test;

import java.util.Map;

public class EJGVMainMenuDef {
	public String oid;
	public Map colors; //elementos de la clase Color
	public Menu menu;
	public Map banners; //Clase Banner

	public EJGVMainMenuDef() {
	}
	
	public EJGVMainMenuDef(String oid) {
		this.oid = oid;
	}

	/**
	 * Returns an empty string when the colors map is null or has no such colour.
	 */
	public String getColor(String colorName) {
		if (colors == null)
			return "";

		Color color = (Color) colors.get(colorName);
		return color == null ? "" : color.code;
	}	

}
