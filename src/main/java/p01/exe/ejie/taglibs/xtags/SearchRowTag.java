package p01.exe.ejie.taglibs.xtags;

import p01.exe.ejie.taglibs.xtags.objects.SearchRowData;

/**
 * Clase para el tag 'searchRow' de la librería de tags.
 */
public class SearchRowTag extends BaseSearchRowTag {

	SearchRowData rowData;
}
