package p01.exe.ejie.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p01.exe.ejie.util.Pager;

/**
 * Test persistence that ignores the statement code and the parameters.
 */
public class SearchPersistTest extends AbstractSearchPersist{

	public SearchPersistTest() throws SearchException{
	}

	public Pager getPager(String strSearchCode, Map parameters, int pageSize) 
              throws SearchException,IllegalArgumentException{
		// Always adds the ten elements "0" to "9" to a Pager built with the page size it is given.
		int count = 10;
		Pager paginas = new Pager(pageSize);
		for (int i=0; i<count; i++)
			paginas.addPageElement(Integer.toString(i));
		return paginas;
	}

	/**
	 * Returns the records from startRow up to endRow, not included (to the tenth when endRow is
	 * null): the page that the Pager bounds. The link field calls a client-side script function
	 * with the row number.
	 */
	public List getSearchResults(String searchCode, Map parameters, String startRow, String endRow)
           throws SearchException, IllegalArgumentException{
		List listaResultados = new ArrayList();
		Map record = null;
		int fin = (endRow == null) ? 10 : Integer.parseInt(endRow);
		for (int i=Integer.parseInt(startRow); i<fin; i++){
			record = new HashMap();
			record.put("oid", "oid-" + Integer.toString(i));
			record.put("cod", Integer.toString(i));
			record.put("titulo", "titulo - " + Integer.toString(i));
			record.put("descripcion", "descripcion - " + Integer.toString(i));
			record.put("link", "JavaScript:lineaResultado_onClick('" + Integer.toString(i) + "')");
			listaResultados.add(record);
		}
		return listaResultados;
	}
}
