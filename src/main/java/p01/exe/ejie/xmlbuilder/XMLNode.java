package p01.exe.ejie.xmlbuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Estructura tipo XDM para la construcción de un documento XML. Aunque se le ha
 * puesto el nombre XML, no permite definir elementos del documento o de
 * procesamiento.
 */

public class XMLNode {
	/**
	 * Nombre del nodo XML
	 */
	private String name;

	/**
	 * Valor del nodo
	 */
	private String value;

	/**
	 * Indica si el contenido del valor es tipo CDATA.
	 */
	private boolean isCDATA;

	/**
	 * Tabla de hash con todos los nodos indexados por su nombre.
	 */
	private HashMap nodesMap;

	/**
	 * Tabla de hash con todos los atributos indexados por su nombre.
	 */
	private HashMap attrsMap;

	/**
	 * Lista con todos los atributos, indexados por su nombre en attrsMap.
	 */
	private ArrayList attributes;

	/**
	 * Lista con todos los subnodos del nodo, indexados por su nombre en
	 * nodesMap.
	 */
	private ArrayList subNodes;

	public XMLNode() {}

	/**
	 * Constructor del nodo XML
	 * 
	 * @param isCDATA
	 *            CDATA
	 */
	public XMLNode(boolean isCDATA) {
		this.isCDATA = isCDATA;
	}

	/**
	 * Constructor del nodo XML
	 * 
	 * @param name
	 *            Nombre del nodo
	 */
	public XMLNode(String name) {
		this.name = name;
	}

	/**
	 * Constructor del nodo XML
	 * 
	 * @param name
	 *            Nombre del nodo
	 * @param value
	 *            Valor del nodo
	 */
	public XMLNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Constructor del nodo XML
	 * 
	 * @param name
	 *            Nombre del nodo
	 * @param isCDATA
	 *            El valor del nodo es CDATA ?
	 */
	public XMLNode(String name, boolean isCDATA) {
		this(name);
		this.isCDATA = isCDATA;
	}

	/**
	 * Constructor del nodo XML
	 * 
	 * @param name
	 *            Nombre del nodo
	 * @param value
	 *            Valor del nodo
	 * @param isCDATA
	 *            El valor del nodo es CDATA ?
	 */
	public XMLNode(String name, String value, boolean isCDATA) {
		this(name, value);
		this.isCDATA = isCDATA;
	}

	/**
	 * Obtiene el nombre del nodo.
	 * 
	 * @return Nombre del nodo.
	 */
	public String getNodeName() {
		// A null name reads as "", so a node built with the no-argument constructor prints as
		// "</>".
		return (name == null ? "" : name);
	}

	/**
	 * Establece el nombre del nodo.
	 * 
	 * @param name
	 *            Nombre del nodo.
	 */
	public void setNodeName(String name) {
		this.name = name;
	}

	/**
	 * Obtiene el valor del nodo.
	 * 
	 * @return Valor del nodo.
	 */
	public String getNodeValue() {
		return (value == null ? "" : value);
	}

	/**
	 * Establece el valor del nodo.
	 * 
	 * @param value
	 *            Valor del nodo.
	 */
	public void setNodeValue(String value) {
		this.value = value;
	}

	/**
	 * Indica si el contenido del valor es tipo CDATA.
	 * 
	 * @return El valor del nodo es CDATA ?
	 */
	public boolean isCDATA() {
		return isCDATA;
	}

	/**
	 * Establece si el contenido del valor es tipo CDATA.
	 * 
	 * @param isCDATA
	 *            El valor del nodo es CDATA ?
	 */
	public void setCDATA(boolean isCDATA) {
		this.isCDATA = isCDATA;
	}

	/**
	 * Obtiene la lista de nodos hijos.
	 * 
	 * @return Lista de los subnodos (lista de objetos XMLNode)
	 */
	public List getSubNodes() {
		// This returns the internal list itself, or null until the first addSubNode, so callers
		// must check for null.
		return subNodes;
	}

	/**
	 * Obtiene un nodo hijo
	 * 
	 * @param name
	 *            Nombre del nodo a obtener
	 * @return Si el nodo existe devuelve el nodo requerido, en caso contrario
	 *         devuelve null.
	 */
	public XMLNode getSubNode(String name) {
		if (nodesMap == null) return null;
		return (XMLNode) nodesMap.get(name);
	}

	/**
	 * Añade un subnodo al final de la lista de nodos hijos y también al Map con
	 * todos los nodos.
	 * 
	 * @param node
	 *            Nuevo subnodo.
	 */
	public void addSubNode(XMLNode node) {
		// Both child collections are created together here, which is what lets removeSubNode test
		// only subNodes before using nodesMap.
		if (subNodes == null) subNodes = new ArrayList();
		subNodes.add(node);

		if (nodesMap == null) nodesMap = new HashMap();
		// The map keeps one node per name. Adding a second child with the same name keeps both in
		// the list, but only the newer one is reachable through getSubNode and removeSubNode. An
		// unnamed child is keyed under "".
		nodesMap.put(node.getNodeName(), node);
	}

	/**
	 * Elimina un subnodo de la lista de nodos hijos y también del Map con todos
	 * los nodos.
	 * 
	 * @param name
	 *            Nombre del subnodo a eliminar
	 * @return Si el nodo existe devuelve el nodo eliminado, en caso contrario
	 *         devuelve null.
	 */
	public XMLNode removeSubNode(String name) {
		if (subNodes == null) return null;
		XMLNode node = (XMLNode) nodesMap.remove(name);
		// XMLNode does not override equals, so this removes that exact instance. An older child
		// with the same name stays in the list after its newer namesake is removed.
		if (node != null) subNodes.remove(node);
		return node;
	}

	/**
	 * Obtiene la lista de atributos del nodo.
	 * 
	 * @return Lista de atributos del nodo (lista de objetos XMLAttribute)
	 */
	public List getAttributes() {
		return attributes;
	}

	/**
	 * Obtiene el atributo con el nombre pasado como argumento
	 * 
	 * @param name
	 *            Nombre del atributo a obtener
	 * @return Si el atributo existe devuelve el atributo requerido, en caso
	 *         contrario devuelve null.
	 */
	public XMLAttribute getAttribute(String name) {
		if (attrsMap == null) return null;
		return (XMLAttribute) attrsMap.get(name);
	}

	/**
	 * Añade el atributo pasado como argumento al final de la lista de atributos
	 * y también al Map de atributos.
	 * 
	 * @param attribute
	 *            Nuevo atributo.
	 */
	public void addAttribute(XMLAttribute attribute) {
		if (attributes == null) attributes = new ArrayList();
		attributes.add(attribute);

		if (attrsMap == null) attrsMap = new HashMap();
		// The same duplicate-name rule as for subnodes applies: the list keeps every attribute,
		// the map only the last one added under a name.
		attrsMap.put(attribute.getAttributeName(), attribute);
	}

	/**
	 * Crea un atributo con el nombre y valor indicados y lo añade al final de
	 * la lista de atributos y también al Map de atributos.
	 * 
	 * @param name
	 *            Nombre del atributo.
	 * @param value
	 *            Valor del atributo.
	 */
	public void addAttribute(String name, String value) {
		addAttribute(new XMLAttribute(name, value));
	}

	/**
	 * Elimina el atributo con el nombre pasado como argumento de la lista de
	 * atributos y también del Map de atributos.
	 * 
	 * @param name
	 *            Nombre del atributo a eliminar.
	 * @return Si el atributo existe devuelve el atributo eliminado, en caso
	 *         contrario devuelve null.
	 */
	public XMLAttribute removeAttribute(String name) {
		// attributes and attrsMap are created together in addAttribute, so attrsMap is non-null
		// here.
		if (attributes == null) return null;
		XMLAttribute attribute = (XMLAttribute) attrsMap.remove(name);
		if (attribute != null) attributes.remove(attribute);
		return attribute;
	}

	/**
	 * Indica si el nodo está vacio.
	 * 
	 * @return El nodo esta vacio ?
	 */
	public boolean isEmpty() {
		// The lists are never set back to null, so a node whose last child or attribute was
		// removed is still not empty. It then prints an open and close tag pair instead of "/>".
		return (value == null && subNodes == null && attributes == null);
	}

	/**
	 * Devuelve el texto del documento XML para este nodo
	 * 
	 * @return Texto XML del documento.
	 */
	public String toString() {
		Iterator iterator;
		StringBuffer buffer = new StringBuffer("");

		buffer.append("<" + getNodeName());

		if (attributes != null) {
			iterator = attributes.iterator();
			while (iterator.hasNext())
				buffer.append(" "
						+ ((XMLAttribute) iterator.next()).toString());
		}

		// A tag self-closes only when there is neither a value nor a child list; attributes alone
		// give "<a .../>".
		if (value != null || subNodes != null) {
			buffer.append(">");

			// The CDATA section wraps the value and the serialized children together, so children
			// of a CDATA node come out as text, e.g. "<a><![CDATA[v<b/>]]></a>".
			if (isCDATA) buffer.append("<![CDATA[");

			// The value is appended exactly as stored.
			if (value != null) buffer.append(value);

			if (subNodes != null) {
				iterator = subNodes.iterator();
				while (iterator.hasNext())
					buffer.append(((XMLNode) iterator.next()).toString());
			}

			if (isCDATA) buffer.append("]]>");

			buffer.append("</" + getNodeName() + ">");
		} else buffer.append("/>");

		return buffer.toString();
	}
}
