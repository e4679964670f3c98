/*
 * Target object for the mapping tests, with public fields that the class map in XOMarshallerTest
 * names one by one. It has wrapper and primitive numbers side by side, java.util and java.sql
 * dates, one nested Linea, and every collection kind the map declares. It also has the aggregation
 * and composition holders.
 */
package p01.exe.ejie.mapping.xo;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.xmlbeans.AbstractDependentObject;

/** Objeto de prueba del mapeo: un miembro por tipo de dato y por tipo de colección. */
public class Pedido {
	public String oid;
	public String cliente;
	public Integer numero;
	public int cantidad;
	public Long total;
	public long ticks;
	public Double importe;
	public double peso;
	public Float descuento;
	public float tasa;
	public Boolean urgente;
	public boolean pagado;
	public Date fecha;
	/**
	 * Mapped with an SQLDate pattern, so reading gives a java.sql.Date and not a java.util.Date.
	 */
	public java.sql.Date entrega;
	public String nota;
	public Linea principal;
	public Linea[] lineasArray;
	public Vector lineasVector;
	public List lineasLista;
	public Hashtable lineasTabla;
	public Map lineasMapa;
	/**
	 * Declared as Map, but the XMLMap collection in the mapping puts an XMap here, as the test
	 * asserts.
	 */
	public Map lineasXMap;
	public StateMap lineasEstado;
	public Map proveedores;
	public Map facturas;
	public AbstractDependentObject transportista;
	public AbstractDependentObject albaran;
	public Map extras;
	public List etiquetas;
	public String coordenadas;
}
