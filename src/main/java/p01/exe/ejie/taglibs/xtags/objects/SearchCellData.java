package p01.exe.ejie.taglibs.xtags.objects;

/**
 * Descripción: Clase que guarda los datos necesarios para pintar un celda
 * dentro de una búsqueda.
 * 
 */
public class SearchCellData {
	/** Ruta del script (.gif, .jpg, ...) */
	public String src;

	/** Enlace de la celda */
	public String href;

	/** Estilo */
	public String style;

	/** Clase de estilo */
	public String styleClass;

	/** Título si es una columna */
	public String header;

	/** Estilo del título */
	public String headerStyle;

	/** Clase de estilo del título */
	public String headerStyleClass;

	/** Anchura de la celda */
	public String width;

	/** Colspan de la celda */
	public int colspan = 1;
}
