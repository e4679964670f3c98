package p01.exe.ejie.util;

/**
 * Metodos que debe implementar un objeto para poder ser incluido en un elemento HTML
 * tipo coleccion (HTMLOptionCollection class).
 */

public interface IHTMLListable {
	
	/**
	 * Devuelve el valor formateado del atributo value del elemento
	 * HTML (OPTION).
	 * 
	 * @return String El atributo value del elemento OPTION.  
	 */
 
	public String getHTMLListKey();
	
    /**
     * Devuelve el valor formateado del atributo value del elemento
     * HTML (OPTION).
     * 
     * @return String El atributo value del elemento SELECT.  
     * 
     * @param attrName El nombre del atributo (key) esperado.
     */ 
   
    public String getHTMListValue(String attrName);
}
