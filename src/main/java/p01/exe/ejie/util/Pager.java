package p01.exe.ejie.util;

import java.util.ArrayList;
import java.util.List;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Only the first element of each page is stored. pages[n - 1] belongs to page n, and paginaActual
 * is 1-based.
 */
public class Pager {
	
	private List pages=null;
	private int pageSize=10;
	private int blockSize=5;
	
	private int numElementos;
	private int paginaActual;

	/**
	 * Creacion del pager.
	 */
	public Pager () throws IllegalArgumentException {
		pageSize=10;
		blockSize=5;
		paginaActual=1;
		pages= new ArrayList ();
	}

	/**
	 * Zero is rejected as well as negative widths.
	 */
	public Pager (int ancho) throws IllegalArgumentException {
		this ();
		if (ancho <= 0)
			throw new IllegalArgumentException (EjieException.composeText ("El numero de elementos en la pagina no puede ser menor que cero"));
		pageSize=ancho;
	}

	public int getPageSize () {
		return pageSize;
	}

	public void setBlockSize (int ancho) {
		if (ancho < 0)
			throw new IllegalArgumentException (EjieException.composeText ("El tamaño del bloque no puede ser menor que cero"));
		blockSize=ancho;
	}
	
	/**
	 * Devuelve un array con los numeros de pagina del bloque donde se encuentra la pagina actual
	 *  @return Array con los numeros de las paginas en el bloque
	 */
	
	public int[] getCurrentBlockPageNumbers(){
		// The block index uses integer division before the Double wrap. With 12 pages, blocks of 5
		// and page 7: 3 blocks, current block 2, result {6..10}. On page 12 the last block is 12 -
		// 10 = 2 long, giving {11, 12}.
		double d = pages.size();
		final int maxPageBlocks = new Double (Math.ceil (d/blockSize)).intValue ();
		final int currentPageBlock = new Double ((paginaActual - 1)/blockSize + 1).intValue ();
		
		int blockEndPage = blockSize;
		if (currentPageBlock == maxPageBlocks){
			blockEndPage = (pages.size() - ((maxPageBlocks-1) * blockSize));
		}

		
		int result[] = new int[blockEndPage];

		// pongo los primeros paginadores
		for (int i = 1; i <= result.length; i++){
			result[i-1] = i;
		}
		
		int k = 0;
		for (int i = (currentPageBlock-1) * blockSize + 1; i <= (currentPageBlock * blockSize) && i <= pages.size(); i++){
			result[k++] = i;
		}
		
		return result;
	}

	/**
	 * Devuelve el elemento de la pagina actual
	 *  @return Objeto correspondiente
	 */
	
	public Object getCurrentPageElement() {
		// paginaActual is 1-based, so the list index is one less. With no pages this throws
		// IndexOutOfBoundsException.
		return pages.get(paginaActual - 1);
	}

	/**
	 * Devuelve el elemento de la pagina siguiente
	 *  @return Objeto correspondiente o null si no hay pagina siguiente
	 */
	
	public Object getNextPageElement() {
		
		if ( paginaActual < pages.size()){
			// The current page is at paginaActual - 1, so index paginaActual is the next page.
			return pages.get(paginaActual);
		}	
			
		return null;
	}


	/**
	 * Devuelve un elemento antes de la pagina anterior
	 *  @return Objeto correspondiente o null si no hay pagina anterior
	 */
	
	public Object getPrevPageElement() {

		if ( paginaActual > 1 ){
			return pages.get(paginaActual - 2);
		}	
			
		return null;
	}


	/**
	 * Devuelve un objeto Object para una pagina
	 * @param numpage Pagina de la informacion, empezando en 1 como paginaActual
	 * @return Objeto correspondiente
	 */
	public Object getPageElement(int numpage)throws IllegalArgumentException {
		if (numpage < 1 || numpage > pages.size()) 
			throw new IllegalArgumentException (EjieException.composeText ("Página ilegal"));			
		return pages.get(numpage - 1);
	}


	/**
	 * Devuelve el numero del primer elemento de la pagina actual
	 * @return Número del primer elemento			(index + 1)
	 */

	public int getPageFirstElementNumber (){
		// (page - 1) * pageSize + 1. Page 3 with size 10 gives 21.
		if ( paginaActual == 1 )
			return 1;
		else
			return paginaActual*pageSize-pageSize+1;
	}
	
	/**
	 * Devuelve el numero del ultimo elemento de la pagina actual
	 * @return Número del ultimo elemento			(index + 1)
	 */
	
	public int getPageLastElementNumber (){
		// The last page ends at the total count. With 25 elements and size 10, page 3 gives 25,
		// not 30.
		if (paginaActual == pages.size())
			return numElementos;		
		else
			 return paginaActual*pageSize;
	}
	
	/**
	 * Devuelve el numero de pagina actual
	 */
	public int getCurrentPageNumber () {
		return paginaActual;
	}

	/**
	 * Devuelve el numero de elementos paginados totales
	 */
	public int getElementCount ()  {
		return numElementos;
	}

	/**
	 * Define el numero de elementos totales a paginar
	 */
	public void setElementCount (int newCount) throws IllegalArgumentException {
		if (newCount < 0) {
			throw new IllegalArgumentException (EjieException.composeText ("El numero de elementos no puede ser menor que cero"));
		}
		// addPageElement uses this count to find page boundaries, so changing it after elements
		// were added shifts where new pages start.
		numElementos = newCount;
	}

	/**
	 * Devuelve el total de paginas
	 */
	public int getPageCount () {
		return pages.size();
	}

	
	public void goToNextPage () {
		if ( paginaActual == pages.size()) 
			return;
		paginaActual++;
	}

	public void goToPage (int numpage)  throws IllegalArgumentException {
		if (numpage < 1 || numpage > pages.size()) 
			throw new IllegalArgumentException (EjieException.composeText ("Página ilegal"));
		paginaActual = numpage;
	}


	public void goToPrevPage () {

		if ( paginaActual == 1)
			return;
		paginaActual--;
	}


	/**
	 * Guarda el primer elemento de cada pagina
	 */
	public void addPageElement (Object o)  {
		if (pages == null)
			pages = new ArrayList ();

		// An element starts a new page when the count so far is a multiple of pageSize. With size
		// 10, elements 0, 10, 20 are stored. The element must be non-null because it is logged.
		if((numElementos % pageSize)==0){
			SysLog.logLine (SysLog.DEBUG, "p01", "search", "-------> Primer registro de la pagina de busqueda: " + o.toString());
			pages.add (o);
		}
		// Counted for every element, stored or not.
		numElementos++;
	}
	
}
