package p01.exe.ejie.taglibs.xtags;

import p01.exe.ejie.taglibs.xtags.objects.SearchRowData;

/**
 * Clase para el tag 'searchHeader' de la librería de tags.
 */
public class SearchHeaderTag extends BaseSearchRowTag {
	SearchRowData rowData;
}
