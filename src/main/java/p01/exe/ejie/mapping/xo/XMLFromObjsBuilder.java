package p01.exe.ejie.mapping.xo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import p01.exe.ejie.util.DateUtils;
import p01.exe.ejie.xmlbeans.AbstractDependentObject;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * <b>Clase encargada de generar los documentos XML a partir de un árbol de objetos.</b>
 */
class XMLFromObjsBuilder{
	private XOMap _map; //El mapa de mapeo

	public XMLFromObjsBuilder(){}

	public XMLFromObjsBuilder(XOMap map){
		_map = map;
	}

	public void setORMap(XOMap map){
		_map = map;
	}

	public XOMap getORMap(){
		return _map;
	}

	/**
	 * Serializa el objeto de negocio de entrada según el mapa que se ha definido.
	 * @param businessObject el objeto de negocio a serializar.
	 */
	public String toXML(Object businessObject) throws XOMarshallerException{
		// Classes are looked up by simple name, so two classes with the same simple name in
		// different packages share one ClassMap.
		String classTag = _getClassName(businessObject.getClass().getName()); //Tag de partida
		return _generateXML(null, businessObject,
					_map.getClassFromClassName(classTag)).toString();
	}

	/*************** MÉTODOS PRIVADOS ****************/
	private XMLNode _generateXML(String tagName, Object obj, ClassMap classMap) throws XOMarshallerException{
		XMLNode xmlNode = new XMLNode();
		MemberMap memberMap = null;
		String memberName = null;
		Object beanField = null; //Campo [x] en el objeto de negocio

		try{
			//Establecer el nombre para el nodo XML
			if (tagName == null)
				xmlNode.setNodeName(classMap._tagName); //Tag por defecto (el de la clase)
			else
				xmlNode.setNodeName(tagName);

			//***** 1. Atributos xml
			for ( Iterator i = classMap._xmlAttrMembers.entrySet().iterator(); i.hasNext(); ){
				Map.Entry me = (Map.Entry)i.next();//miembro xml como atributo
				tagName = (String)me.getKey(); //Tag por defecto (o el del miembro)
				memberMap = (MemberMap)me.getValue();
				memberName = memberMap.name;
				//Se obtiene el valor del campo en el objeto de negocio
				beanField = obj.getClass().getField(memberName).get(obj);
				if (beanField == null)
					continue; //Se pasa al siguiente término

				if (beanField instanceof Integer)
					xmlNode.addAttribute(tagName, ((Integer)beanField).toString());
				else if (beanField instanceof Long)
					xmlNode.addAttribute(tagName, ((Long)beanField).toString());
				else if (beanField instanceof Double)
					xmlNode.addAttribute(tagName, ((Double)beanField).toString());
				else if (beanField instanceof Float)
					xmlNode.addAttribute(tagName, ((Float)beanField).toString());
				else if (beanField instanceof Boolean)
					xmlNode.addAttribute(tagName, ((Boolean)beanField).toString());
				//Tipos Date
				else if ((beanField instanceof java.util.Date) || (beanField instanceof java.sql.Date)){ //Indicar patrón de serialización
					// The pattern is taken from memberMap.dataTypeName between '(' and ')'.
					int init = memberMap.dataTypeName.indexOf("("); int end = memberMap.dataTypeName.indexOf(")");
					String pattern = memberMap.dataTypeName.substring(init+1, end);
					xmlNode.addAttribute(tagName, DateUtils.getDateFormated((java.util.Date)beanField, pattern));
				}
				else //String
					xmlNode.addAttribute(tagName, (String)beanField);
			}

			//***** 2. Elementos xml
			for ( Iterator i = classMap._xmlElemMembers.entrySet().iterator(); i.hasNext(); ){
				Map.Entry me = (Map.Entry)i.next();//miembro xml como elemento
				tagName = (String)me.getKey(); //Tag por defecto
				memberMap = (MemberMap)me.getValue();
				memberName = memberMap.name;
				//Se obtiene el valor del campo en el objeto de negocio
				beanField = obj.getClass().getField(memberName).get(obj);
				if (beanField == null)
					continue; //Se pasa al siguiente término

				//**** 2.1. Usando un CustomMarshaller
				if (memberMap.customMarshaller != null){
					// A new marshaller is made per member and call. Its context is set before
					// getXML, and a null result adds nothing.
					CustomMarshaller marshaller = _getCustomMarshallerInstance(memberMap.customMarshaller);
					marshaller.setContext(memberMap, _map);
					XMLNode custommarshallXML = marshaller.getXML(beanField);
					if (custommarshallXML != null)
						xmlNode.addSubNode(custommarshallXML);
					continue;
				}
				//**** 2.2. Arrays
				else if (beanField.getClass().isArray()){
					// The cast needs an array of objects; an array of primitives throws
					// ClassCastException.
					Object[] lista = (Object[])beanField;
					if (lista.length > 0){
						XMLNode subxmlNode = new XMLNode(tagName); //Tag raiz de la lista de elementos
						//Se recorre cada uno de los elementos del array
						for (int nIndex = 0; nIndex < lista.length; nIndex++){
							Object listItem = lista[nIndex]; //Objeto que representa el elemento nIndex-esimo de la lista
							// Null items are skipped. Every other item is mapped by its own simple
							// class name, not the member's declared type, so each concrete item
							// class needs its own mapping.
							if (listItem == null)
								continue;
							//Buscar la clase mapeada para el elemento
							ClassMap listItemClassMap = _map.getClassFromClassName(
								_getClassName(listItem.getClass().getName()));
							if (listItemClassMap == null)
								throw new XOMarshallerException("El elemento del array " + memberName + " no es del tipo esperado");
							//Se procesa el objeto de forma recursiva
							XMLNode subsubxmlNode = _generateXML(null, listItem, listItemClassMap);
							// Empty items are dropped, and the wrapper tag is added only if at
							// least one item remained.
							if (!subsubxmlNode.isEmpty())
								subxmlNode.addSubNode(subsubxmlNode);
						}
						//Se añade la lista al nodo raiz
						if (!subxmlNode.isEmpty())
							xmlNode.addSubNode(subxmlNode);
					}
					continue;
				}
				//**** 2.3. Listas
				else if (beanField instanceof List){
					List lista = (List)beanField;
					if (lista.size() > 0){
						XMLNode subxmlNode = new XMLNode(tagName); //Tag raiz de la lista de elementos
						//Se recorre cada uno de los elementos de la lista
						for (Iterator j = lista.iterator(); j.hasNext(); ){
							Object listItem = j.next(); //Objeto que representa el elemento i-esimo de la lista
							if (listItem == null)
								continue;
							//Buscar la clase mapeada para el elemento
							ClassMap listItemClassMap = _map.getClassFromClassName(
								_getClassName(listItem.getClass().getName()));
							if (listItemClassMap == null)
								throw new XOMarshallerException("El elemento de la lista " + memberName + " no es del tipo esperado");
							//Se procesa el objeto de forma recursiva
							XMLNode subsubxmlNode = _generateXML(null, listItem, listItemClassMap);
							if (!subsubxmlNode.isEmpty())
								subxmlNode.addSubNode(subsubxmlNode);
						}
						//Se añade la lista al nodo raiz
						if (!subxmlNode.isEmpty())
							xmlNode.addSubNode(subxmlNode);
					}
					continue;
				}
				//**** 2.4. Mapas
				else if (beanField instanceof Map){
					Map listItems = (Map)beanField;
					if (listItems.size() > 0){
						XMLNode subxmlNode = new XMLNode(tagName); //Tag raiz de la lista de elementos
						//Se recorre cada uno de los elementos del Map
						for (Iterator j = listItems.values().iterator(); j.hasNext(); ){
							Object listItem = j.next(); //Objeto que representa el elemento i-esimo
							if (listItem == null)
								continue;
							//Buscar la clase mapeada para el elemento
							ClassMap listItemClassMap = _map.getClassFromClassName(
								_getClassName(listItem.getClass().getName()));
							if (listItemClassMap == null)
								throw new XOMarshallerException("El elemento del mapa " + memberName + " no es del tipo esperado");
							//Se procesa el objeto de forma recursiva
							XMLNode subsubxmlNode = _generateXML(null, listItem, listItemClassMap);
							if (!subsubxmlNode.isEmpty())
								subxmlNode.addSubNode(subsubxmlNode);
						}
						//Se añade la lista al nodo raiz
						if (!subxmlNode.isEmpty())
							xmlNode.addSubNode(subxmlNode);
					}
					continue;
				}
				//**** 2.5. AbstractDependentObject
				else if (beanField instanceof AbstractDependentObject){
					AbstractDependentObject dependentObject = (AbstractDependentObject)beanField;
					// When the object is not loaded, only the oid is written, as an attribute
					// with the XML name of the referenced class's oid member. Without such a member the
					// node stays empty and is omitted.
					if (dependentObject.obj == null){
						XMLNode subxmlNode = new XMLNode(tagName);
						MemberMap oidMember = memberMap.classMap.getOIDMember(); //Se recupera el miembro que marca el oid
						if (oidMember != null) //Se añade únicamente el oid
							subxmlNode.addAttribute(oidMember.xmlName, dependentObject.oid);
						if (!subxmlNode.isEmpty())
							xmlNode.addSubNode(subxmlNode);
						continue; //Se continua por el siguiente término
					}
					else //Se trabaja con el objeto
						beanField = dependentObject.obj;
				}
				
				//**** 2.6. Objetos y datos básicos
				ClassMap memberClassMap = memberMap.classMap; //Se obtiene la clase mapeada con el tag correspondiente
				// A loaded dependent object reaches here with beanField replaced by its obj, and
				// is written like any other mapped member.
				if (memberClassMap != null){ //Objeto de negocio
					//Se procesa el objeto de forma recursiva
					XMLNode subxmlNode = _generateXML(tagName, beanField, memberClassMap);
					if (!subxmlNode.isEmpty())
						xmlNode.addSubNode(subxmlNode);
				}
				else{ //Tipos básicos
					// When the member's tag equals the class tag, the value becomes the text of
					// this node instead of a child, and it must be a String.
					if (tagName.equalsIgnoreCase(classMap._tagName)){ //Valor simple
						if (memberMap.isCDATA)
							xmlNode.setCDATA(true);
						xmlNode.setNodeValue((String)beanField);
					}
					else{ //Elemento xml
						if (beanField instanceof Integer)
							xmlNode.addSubNode(new XMLNode(tagName, ((Integer)beanField).toString(), memberMap.isCDATA));
						else if (beanField instanceof Long)
							xmlNode.addSubNode(new XMLNode(tagName, ((Long)beanField).toString(), memberMap.isCDATA));
						else if (beanField instanceof Double)
							xmlNode.addSubNode(new XMLNode(tagName, ((Double)beanField).toString(), memberMap.isCDATA));
						else if (beanField instanceof Float)
							xmlNode.addSubNode(new XMLNode(tagName, ((Float)beanField).toString(), memberMap.isCDATA));
						else if (beanField instanceof Boolean)
							xmlNode.addSubNode(new XMLNode(tagName, ((Boolean)beanField).toString(), memberMap.isCDATA));
						//Tipos Date
						else if ((beanField instanceof java.util.Date) || (beanField instanceof java.sql.Date)){ //Indicar patrón de serialización
							int init = memberMap.dataTypeName.indexOf("("); int end = memberMap.dataTypeName.indexOf(")");
							String pattern = memberMap.dataTypeName.substring(init+1, end);
							xmlNode.addSubNode(new XMLNode(tagName, DateUtils.getDateFormated((java.util.Date)beanField, pattern), memberMap.isCDATA));
						}
						else //String
							xmlNode.addSubNode(new XMLNode(tagName, (String)beanField, memberMap.isCDATA));
					}
				}
			}

		}
		catch (NoSuchFieldException e){
			// memberName holds the member being read when the exception was thrown, so the message
			// names it.
			throw new XOMarshallerException("El miembro '"+memberName+"' de la clase '"+classMap.name+"' no existe: "+e.toString());
		}
		catch (IllegalAccessException e){
			throw new XOMarshallerException("Acceso ilegal al miembro '"+memberName+"' de la clase '"+classMap.name+"': "+e.toString());
		}
		return xmlNode;
	}

	private String _getClassName(String fullClassName){
		String className = fullClassName.substring(fullClassName.lastIndexOf('.')+1);
		return className;
	}

	private CustomMarshaller _getCustomMarshallerInstance(String customBuilderClassName) throws XOMarshallerException{
		CustomMarshaller custom = null;
		try{
			// The class needs a public no-argument constructor. A class not implementing
			// CustomMarshaller is reported through the ClassCastException branch.
			custom = (CustomMarshaller)Class.forName(customBuilderClassName).newInstance();
		}
		catch(ClassNotFoundException e){
			throw new XOMarshallerException("No se encuentra la clase '"+customBuilderClassName+"': revisa el classPath", e);
		}
		catch(InstantiationException e){
			throw new XOMarshallerException("Error al instanciar la clase '"+customBuilderClassName+"': no se ha podido instanciar", e);
		}
		catch(IllegalAccessException e){
			throw new XOMarshallerException("Acceso ilegal a la clase '"+customBuilderClassName+"'", e);
		}
		catch(ClassCastException e){
			throw new XOMarshallerException("La clase '"+customBuilderClassName+"' no puede recibir eventos SAX, no desciende de DefaultHandler", e);
		}
		return custom;
	}
}
