package p01.exe.ejie.axis;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one axis as read from a row of the Ejes table; AxisManager keys these by appID.
 */
public class AxisDescriptor
{
	//Tipos del Eje (Axis)
	public static final int LIST_AXIS	= 0;
	public static final int TREE_AXIS	= 1;
	
	//Tipos del Cargador
	public static final int BEAN_LOADER	= 0;
	public static final int EJB_LOADER	= 1;
	
	private String oid		= null;
	private String appID	= null;
	private String name		= null;
	private int type		= LIST_AXIS;

	private String loader		= null;
	private int loaderType	= BEAN_LOADER;
	
	//Map de descripciones, uno por idioma
	private Map descriciones					= null;
		
	/** Obtiene el OID del eje
	 * @return 
	 */
	public String getOID() {
		return this.oid;
	}
	
	/** Establece el OID del eje
	 * @param oid
	 */
	public void setOID(String oid) {
		this.oid = oid;
	}
	
	/** Obtiene el AppId del eje
	 * @return 
	 */
	public String getAppID() {
		return this.appID;
	}

	/** Establece el AppId del eje
	 * @param appID 
	 */
	public void setAppId(String appID) {
		this.appID = appID;
	}

	/** Obtiene el nombre del eje
	 * @return 
	 */
	public String getName() {
		return this.name;
	}

	/** Establece el nombre del eje
	 * @param name 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/** Obtiene la clase cargadora del eje
	 * @return 
	 */
	public String getLoader() {
		return this.loader;
	}

	/** Establece la clase cargadora del eje
	 * @param loader 
	 */
	public void setLoader(String loader) {
		this.loader = loader;
	}

	/** Obtiene el tipo de clase cargadora del eje
	 * @return 
	 */
	public int getLoaderType() {
		return this.loaderType;
	}

	/** Establece el tipo de clase cargadora del eje
	 * @param type 
	 */
	public void setLoaderType(int type) {
		// The range check relies on the constants being consecutive, so a new loader type must
		// move this bound.
		if( (type < BEAN_LOADER) || (type > EJB_LOADER) )
			throw new IllegalArgumentException("AxisDescriptor:setLoaderType(): No existe este tipo de loader");
		this.loaderType = type;
	}

	
	/** Devuelve la descripción del eje en un idioma determinado
	 * @param language, cadena que identifica el idioma del eje a obtener
	 * ["Castellano", "Euskera"]
	 * @return Descipción del eje en el idioma seleccionado
	 */
	public String getDescription(String language) {
		// No description has been set in any language yet.
		if(this.descriciones == null) return null;
		return (String)this.descriciones.get(language);
	}
	
	
	/** Establece la descripción del eje en un idioma determinado
	 * @param language, cadena que identifica el idioma del eje a obtener
	 * ["Castellano", "Euskera"]
	 * @param description Descipción del eje
	 */
	public void setDescription(String language, String description) {
		// Created on first use; AxisManager fills "Castellano" and "Euskera", whose values may be
		// null.
		if(this.descriciones == null){
			this.descriciones = new HashMap();
		}
		this.descriciones.put(language, description);
	}
	
	/** Obtiene el tipo de eje (Lista/Arbol)
	 * @return 
	 */
	public int getAxisType() {
		return this.type;
	}

	/** Establece el tipo de eje (Lista/Arbol)
	 * @param type 
	 */
	public void setAxisType(int type) {
		// Same consecutive-range check as setLoaderType.
		if( (type<LIST_AXIS) || (type>TREE_AXIS) )
			throw new IllegalArgumentException("AxisDescriptor:setAxisType(): No existe este tipo de eje");
		this.type = type;
	}

}
