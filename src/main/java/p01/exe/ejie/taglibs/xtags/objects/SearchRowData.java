package p01.exe.ejie.taglibs.xtags.objects;

import java.util.List;

/**
 * Descripción: Clase que guarda los datos de una fila para pintarla dentro de
 * una búsqueda.
 * 
 */
public class SearchRowData {
	/** Enlace de la fila */
	public String href;

	/**
	 * Lista de celdas que representan la fila. Cada elemento es un
	 * SearchCellData.
	 */
	public List cells;
}
