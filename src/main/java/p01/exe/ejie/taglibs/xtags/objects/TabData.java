package p01.exe.ejie.taglibs.xtags.objects;

/**
 * Descripción: Clase que guarda los datos de un Tab para poder pintarlos
 * posteriormente.
 * 
 */
public class TabData {
	/** Nombre del Tab */
	public String name;

	/** Texto del Tab */
	public String menuText;

	/** HTML para pintar un Tab */
	public String tabHtml;
}
