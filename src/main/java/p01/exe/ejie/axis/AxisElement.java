/*
 * Holds one axis record: an oid plus string fields kept in a map that is created only on the first
 * set call. AxisManager reads these elements from list axes, and through IHTMLListable the oid
 * serves as the HTML list key while field values fill the list text.
 */
package p01.exe.ejie.axis;

import java.util.HashMap;
import java.util.Map;

import p01.exe.ejie.util.IHTMLListable;

public class AxisElement implements IHTMLListable {
	
	public String oid = null;
	private Map data = null;
	
	public AxisElement() {
	}

	public AxisElement(String oid) {
		super();
		this.oid = oid;
	}

	/**
	 * Until the first set call the map stays null, so get and getData return null.
	 */
	public void set(String key, String value ) {
		if( this.data == null )
			data = new HashMap();
		this.data.put(key, value);
	}

	public String get(String key) {
		if(this.data == null)
			return null;
		return (String)this.data.get(key);
	}

	/** Devuelve los datos en un Mapa ( clave - valor )
	 * @return 
	 */
	public Map getData(){
		return this.data;
	}

	//Implementacion del interfaz
	/* (non-Javadoc)
	 * @see p01.exe.ejie.util.IHTMLListable#getHTMLListKey()
	 */
	public String getHTMLListKey() {
		return this.oid;
	}

	//Implementacion del interfaz
	/* (non-Javadoc)
	 * @see p01.exe.ejie.util.IHTMLListable#getHTMListValue(java.lang.String)
	 */
	public String getHTMListValue(String field) {
		// Listing gets "" rather than null when there is no map, no field name or no value for
		// that field.
		if(( this.data == null  ) || ( field == null ))
			return "";
		
		String value = (String)this.data.get(field);
		if( value==null )
			return "";
		else
			return value;
	}

}
