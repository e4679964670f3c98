/*
 * Holds one component's data: its uid, application and component codes, names in two languages,
 * url, category and state. It also holds a map from each dependent component's code to that
 * component's uid. Values are set through the constructors, the setters or direct field access.
 * ComponentePersist fills these fields from the database and writes them back.
 */
package p01.exe.ejie.log;

import java.util.HashMap;

public class Componente {
	public String uid;
	String codAplic;
	String codComp;
	String codSubComp;
	public String nombre;
	public String nombreEU;
	public String url;
	public String categoria;
	public String estado;
	// HashMap con todos los nombres ( codComp ) y UID de los componentes
	// dependientes
	public HashMap dependentComponents = null;

	public Componente() {
		dependentComponents = new HashMap();
	}

	public Componente(
		String codAplic,
		String codComp,
		String nombre,
		String url) {
		// uid stays null here, and ComponentePersist.save() treats a null uid as a component not
		// yet stored, so it inserts a row.
		uid = null;
		this.codAplic = codAplic;
		this.codComp = codComp;
		this.nombre = nombre;
		this.url = url;
		dependentComponents = new HashMap();
	}

	public Componente(
		String uid,
		String codAplic,
		String codComp,
		String nombre,
		String url) {
		this.uid = uid;
		this.codAplic = codAplic;
		this.codComp = codComp;
		this.nombre = nombre;
		this.url = url;
		dependentComponents = new HashMap();
	}

	/**
	 * Añade a la coleción de componentes depenientes un componente hijo de
	 * {codeComponentHijo,OIDComponenteHijo}
	 */
	public void addComponente(String codComp, String childUid) {
		// The map is keyed by code, so adding a second child with the same code replaces the
		// earlier uid; new String(childUid) throws NullPointerException when childUid is null.
		dependentComponents.put(codComp, new String(childUid));
	}

	public String getCodAplic() {
		return codAplic;
	}
	public String getCodComp() {
		return codComp;
	}
	public String getUID() {
		return uid;
	}
	public String getUrl() {
		return url;
	}
	public void setCodAplic(String codAplic) {
		this.codAplic = codAplic;
	}
	public void setCodComp(String codComp) {
		this.codComp = codComp;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setNombreEU(String nombreEU) {
	    this.nombreEU = nombreEU;
	}
	public void setUID(String uid) {
		this.uid = uid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setCategory(String categoria){
	 this.categoria = categoria;
	}
	/**
	 * estado is kept as text, but ComponentePersist.update() parses it with Integer.parseInt, so
	 * it must hold integer text before an update.
	 */
	public void setEstado(String estado){
	 this.estado = estado;
	}
}
