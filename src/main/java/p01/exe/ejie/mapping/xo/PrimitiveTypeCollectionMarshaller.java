package p01.exe.ejie.mapping.xo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Implementación del marshalling y unmarshalling de colecciones de tipos primitivos
 * (StateMap, HashMap, Hashtable, ArrayList y Vector).
 * <br><br>
 * Para que se considere el contexto del miembro debe definirse en el mapa el descriptor de la colección. El descriptor tiene el siguiente formato: "Map(oid:{DataType}[{value}])" ó "List({DataType}[{value}])" donde
 * <ul><li>oid: nombre del atributo que identifica de una manera única al elemento en la colección, con la forma elemento/@atributo.
 * Si solo aparece 'name(self)' se tomará el nombre del elemento XML como oid. </li>
 * <li>DataType: tipo de dato del valor del elemento de la colección. Según su código se convierte a:
 * <ul>
 * <li>(1) String</li>
 * <li>(2, 3) Integer</li>
 * <li>(4, 5) Long</li>
 * <li>(6, 7) Double</li>
 * <li>(8, 9) Float</li>
 * <li>(10, 11) Boolean. Puede tomar los valores true, false, 1, 0, TRUE, FALSE</li>
 * </ul>
 * </li>
 * <li>value: el elemento con el valor o elemento/@atributo si el valor está en un atributo.
 *		Si el oid es 'name(self)' el valor se debe definir como self o self/@atributo.
 *	</li>
 * </ul>
 * @see MemberMap
 */
public class PrimitiveTypeCollectionMarshaller implements CustomMarshaller{
	private int _tabs = 0;
	private MemberMap _memberMap = null;
	private Map _map = null;
	private List _list = null;
	private CollectionDescriptor _descriptor = null;

	public PrimitiveTypeCollectionMarshaller(){
	}

	/**
	 * Must be called before any other method, because the descriptor is parsed here from the
	 * member's data type name. An invalid one throws IllegalArgumentException.
	 */
	public void setContext(MemberMap currentMemberMap, XOMap xomap){
		_memberMap = currentMemberMap;
		_descriptor = new CollectionDescriptor(_memberMap.dataTypeName);
	}

	/*************** Para Unmarshalling ******************/
	public Object getObject(){
		// The codes are positions in XOMap.COLLECTION_DESCS found when the descriptor was parsed;
		// any other code returns null.
		if (_descriptor.getCollectionCode() == XOMap.COLLECTION_MAP) //Map
			return _map;
		else if (_descriptor.getCollectionCode() == XOMap.COLLECTION_LIST) //List
			return _list;
		else
			return null;
	}

	/*************** Para Marshalling ******************/
	public XMLNode getXML(Object beanCollectionProperty){
		// Only these five exact classes are handled; subclasses or other Map and List types give
		// null, as does an empty collection. Map keys must be Strings and values non-null, since
		// keys are cast and values go through toString.
		XMLNode xmlNode = null;
		//*********************** HashMap, Hashtable, StateMap
		if (beanCollectionProperty.getClass().getName().equals("p01.exe.ejie.util.StateMap")
			|| beanCollectionProperty.getClass().getName().equals("java.util.HashMap")
			|| beanCollectionProperty.getClass().getName().equals("java.util.Hashtable")){
			_map = (Map)beanCollectionProperty;
			if (_map != null && _map.size() > 0){
				xmlNode = new XMLNode(_memberMap.xmlName); //Tag raiz de la lista de elementos
				XMLNode subxmlNode = null;
//Se recorre cada uno de los elementos del mapa
				for ( Iterator i = ((Set<Map.Entry>)_map.entrySet()).iterator(); i.hasNext(); ){
					Map.Entry me = (Map.Entry)i.next();
					Object mapItem = null;
					subxmlNode = null;
					// With name(self) each key becomes an element name, so keys must be usable as
					// XML names.
					if (_descriptor.getOIDElement().equals("name(self)")){
						//Se pone el nombre del elemento (es el oid)
						subxmlNode = new XMLNode((String)me.getKey(), true);
					}
					else{
						//Se crea el elemento
						subxmlNode = new XMLNode(_descriptor.getElementName()); 
						//Se escribe el atributo con el oid
						subxmlNode.addAttribute(_descriptor.getOIDElement(), (String)me.getKey());
					}
					//Se escribe el valor del elemento
					if (_descriptor.getValueElement().equals("self") || _descriptor.getElementName().equals(_descriptor.getValueElement()))
						//Se escribe el valor directamente en el elemento
						subxmlNode.setNodeValue(me.getValue().toString());
					else
						//Se escribe el valor en el atributo con el valor
						subxmlNode.addAttribute(_descriptor.getValueElement(), me.getValue().toString());
					xmlNode.addSubNode(subxmlNode);
				}
			}
		}
		//*********************** ArrayList, Vector
		else if (beanCollectionProperty.getClass().getName().equals("java.util.ArrayList")
			|| beanCollectionProperty.getClass().getName().equals("java.util.Vector")){
			_list = (List)beanCollectionProperty;
			if (_list != null && _list.size() > 0){
				xmlNode = new XMLNode(_memberMap.xmlName); //Tag raiz de la lista de elementos
				XMLNode subxmlNode = null;
//Se recorre cada uno de los elementos de la lista
				for ( Iterator i = _list.iterator(); i.hasNext(); ){
					Object listItem = i.next();//Objeto que representa el elemento i-esimo
					subxmlNode = null;
					subxmlNode = new XMLNode(_descriptor.getElementName(), true); //Se crea el elemento
					// List descriptors have no oid and no "self". List(T[item]) writes
					// <item>5</item>, and List(T[item/@v]) writes <item v="5"/>.
					if (_descriptor.getElementName().equals(_descriptor.getValueElement()))
						//Se escribe el valor directamente en el elemento
						subxmlNode.setNodeValue(listItem.toString());
					else
						//Se escribe el valor en el atributo con el valor
						subxmlNode.addAttribute(_descriptor.getValueElement(), listItem.toString());
					xmlNode.addSubNode(subxmlNode);
				}
			}
		}
		return xmlNode;
	}

	/***** Variables para unmarshalling *****/
	private String _oid = null;
	/**
	 * SAX may deliver one text node in several characters() calls, so the text builds up here
	 * until endElement converts it. When the value is an attribute, startElement seeds it with the
	 * attribute value.
	 */
	private StringBuffer _value = null; //El valor de tipo el tipo de datos del miembro de la colección

	/********** Manejadores del parser SAX **********/
	public void startDocument() throws SAXException{
		// A fresh collection is made per parse, so the result holds only this document's items.
		// The parse state lives in this instance.
		if (_descriptor.getCollectionCode() == XOMap.COLLECTION_MAP) //Map
			_map = new StateMap();
		else if (_descriptor.getCollectionCode() == XOMap.COLLECTION_LIST) //List
			_list = new ArrayList();
	}

	/**
	 * Also called for the collection's root tag, which is recognised by the member name and
	 * skipped. With name(self), every other element name becomes the key.
	 */
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException{
		String currentElementName = localName; //Nombre del tag
		if ("".equals(currentElementName))
			currentElementName = qName;  // el nombre completo del tag
		if (currentElementName.equals(_memberMap.xmlName))
			return; //Es el tag raiz de la colección
//DEBUG
		_printDebugInfo(currentElementName, true);
		
		if (_descriptor.getCollectionCode() == XOMap.COLLECTION_MAP){ //Map
			if (_descriptor.getOIDElement().equals("name(self)"))
				_oid = currentElementName;
			else{
				if (!currentElementName.equals(_descriptor.getElementName()))
					throw new SAXException("El elemento '" + currentElementName + "' no se ha definido en el descriptor del mapa '" + _descriptor.toString() + "'. Revisa el documento de mapeo");
				_oid = attributes.getValue(_descriptor.getOIDElement());
				if (_oid == null)
					throw new SAXException("No se ha encontrado el atributo '" + _descriptor.getOIDElement() + "' en el elemento '" + currentElementName + "' de la colección. Revisa la definición del mapa en el documento de mapeo.");
			}
			//Recuperar el valor si el elemento no es el propio valor
			String valueAux = _descriptor.getValueElement();
			// This applies only when the value lives in an attribute: Map(item/@id:T[item/@v])
			// reads v here. characters() still appends any character data inside the element to
			// this value, so such elements are expected to have no text.
			if (valueAux != null && !valueAux.equals("self") && !_descriptor.getValueElement().equals(_descriptor.getElementName())){
				String valueFromAttr = attributes.getValue(valueAux); //Leer del atributo
				if (valueFromAttr == null)
					throw new SAXException("No existe el atributo '" + valueAux + "' en el elemento '" + _descriptor.getElementName() + "'. Revisa la definición del patrón del mapa en el documento de mapeo.");
				_value = new StringBuffer(valueFromAttr);
			}
		}
		else if (_descriptor.getCollectionCode() == XOMap.COLLECTION_LIST){ //List
			if (!currentElementName.equals(_descriptor.getElementName()))
				throw new SAXException("El elemento '" + currentElementName + "' no se ha definido en el descriptor de la lista '" + _descriptor.toString() + "'. Revisa el documento de mapeo");
			//Recuperar el valor si el elemento no es el propio valor
			String valueAux = _descriptor.getValueElement();
			if (valueAux != null && !_descriptor.getValueElement().equals(_descriptor.getElementName())){
				String valueFromAttr = attributes.getValue(valueAux); //Leer del atributo
				if (valueFromAttr == null)
					throw new SAXException("No existe el atributo '" + valueAux + "' en el elemento '" + _descriptor.getElementName() + "'. Revisa la definición del patrón del mapa en el documento de mapeo.");
				_value = new StringBuffer(valueFromAttr);
			}
		}
	}

	
	public void characters (char[] ch, int start, int length) throws SAXException{
		String value = new String(ch, start, length);
		//si se han concatenado cadenas
		if (_value == null)
			_value = new StringBuffer(value);
		else
			_value.append(value);
	}

	public void endElement (String uri, String localName, String qName) throws SAXException{
		String currentElementName = localName; //Nombre del tag
		if ("".equals(currentElementName))
			currentElementName = qName;  // el nombre completo del tag
//DEBUG
		_printDebugInfo(currentElementName, false);

		// A map entry needs an oid, and a list skips the root tag by name, so the closing tag of the
		// collection root adds nothing. An element with no text and no value attribute is stored as
		// the empty String, not converted. Other values are trimmed first, so " 42 " becomes 42.
		if (_descriptor.getCollectionCode() == XOMap.COLLECTION_MAP && _oid != null)
			_map.put(_oid, _value == null ? "" : 
									 _getValueTyped(_descriptor.getDataTypeCode(), _value.toString().trim()));
		else if (_descriptor.getCollectionCode() == XOMap.COLLECTION_LIST && !currentElementName.equals(_memberMap.xmlName))
			_list.add(_value == null ? "" : 
								_getValueTyped(_descriptor.getDataTypeCode(), _value.toString().trim()));
		// Reset after every closing tag so text or an oid from one item never carries into the
		// next.
		_oid = null;
		_value = null;
	}

	public void endDocument() throws SAXException{}

	/*************** MÉTODOS PRIVADOS *****************/
	private Object _getValueTyped(int dataTypeCode, String value) throws SAXException{
		// NumberFormatException is an IllegalArgumentException, so a bad number such as "4x" for
		// Integer ends up as a SAXException naming the expected type. An unknown code is rethrown
		// the same way.
		try{
			//STRING
			if (dataTypeCode == XOMap.DATATYPE_String)
				return value;
			//NUMERICOS
			else if (dataTypeCode == XOMap.DATATYPE_Integer || dataTypeCode == XOMap.DATATYPE_int) //--> Integer
				return new Integer(value);
			else if (dataTypeCode == XOMap.DATATYPE_Long || dataTypeCode == XOMap.DATATYPE_long) //--> Long
				return new Long(value);
			else if (dataTypeCode == XOMap.DATATYPE_Double || dataTypeCode == XOMap.DATATYPE_double) //--> Double
				return new Double(value);
			else if (dataTypeCode == XOMap.DATATYPE_Float || dataTypeCode == XOMap.DATATYPE_float) //--> Float
				return new Float(value);
			//BOOLEANOS
			else if (dataTypeCode == XOMap.DATATYPE_Boolean || dataTypeCode == XOMap.DATATYPE_boolean){ //--> Boolean
				// "1" and "0" are rewritten because new Boolean(String) yields true only for
				// "true" in any case. Any other text, for example "yes", gives false without
				// error.
				if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
					value = "true";
				else if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("false"))
					value = "false";
				return new Boolean(value);
			}
			else
				throw new IllegalArgumentException("El tipo de dato '" + XOMap.DATATYPES_DESCS[dataTypeCode] + "' especificado en el patrón del mapa no es valido");
		}
		catch (IllegalArgumentException e){
			throw new SAXException("Error al convertir el valor del mapa. El valor no es del tipo esperado: '" + XOMap.DATATYPES_DESCS[dataTypeCode] + "'", e);
		}
	}

	/*********** DEBUG: Variables para saber la jerarquía de tags ***********************/
	private void _printDebugInfo(String currentTag, boolean isInitialLine){
		// Writes only at log level 40 or above. _tabs drops before a closing tag and rises after
		// an opening one, so nested tags get one tab per level.
		if (SysLog.getLogLevel("p01", "xoMap") < 40)
			return;
		if (!isInitialLine)
			_tabs --;
		for (int i = 0; i < _tabs; i++)
			SysLog.log(SysLog.DEBUG, "p01", "xoMap", "\t");
		SysLog.log(SysLog.DEBUG, "p01", "xoMap", "<");
		if (!isInitialLine)
			SysLog.log(SysLog.DEBUG, "p01", "xoMap", "/");
		SysLog.log(SysLog.DEBUG, "p01", "xoMap", currentTag);
		SysLog.log(SysLog.DEBUG, "p01", "xoMap", ">\r\n");
		if (isInitialLine)
			_tabs ++;
	}

	private class CollectionDescriptor{
		private String _collectionName; //Nombre de la colección: Map o List
		private int _collectionCode;
		private String _oidPattern; //elemento/@atributo o name(self)
		private String _valuePattern; //elemento, elemento/@atributo o self
		private String _dataType;
		private int _dataTypeCode;

		public CollectionDescriptor(){}

		public CollectionDescriptor(String collectionDescriptor){
			_parseDescriptor(collectionDescriptor);
		}

		private void _parseDescriptor(String descriptor){
			if (descriptor == null || descriptor.length() == 0){
			  throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: Col(oid:DataType[value])");
			}

			int init = descriptor.indexOf("(");
			if (init < 0)
				throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: Map(oid:DataType[value] o List(DataType[value])");
			_collectionName = descriptor.substring(0, init);
			//Calcular código de colección
			for (int i = 0; i < XOMap.COLLECTION_DESCS.length; i++){
			  // The code lookup ignores case, but the branches below compare "Map" and "List"
			  // exactly, so "map(...)" is rejected. A name not in the table leaves the code at 0.
			  if (XOMap.COLLECTION_DESCS[i].equalsIgnoreCase(_collectionName)){
			  	_collectionCode = i;
			  	break;
			 	}
			}
			init ++;
			// The last character is dropped without checking, so the descriptor must end in ')'.
			String tmp = descriptor.substring(init, descriptor.length()-1);//Se quita el último paréntesis
			if (_collectionName.equals("Map")){
				// The first ':' splits oid from data type, so the oid pattern cannot contain ':'.
				// '[' and ']' are searched only after it.
				init = tmp.indexOf(":");
				if (init < 0)
					throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: Col(oid:DataType[value])");
				int middle = tmp.indexOf("[", init+1);
				if (middle < 0)
					throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: Col(oid:DataType[value])");
				int end = tmp.indexOf("]", middle+1);
				if (end < 0)
					throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: Col(oid:DataType[value])");
				_oidPattern = tmp.substring(0, init);
				_valuePattern = tmp.substring(middle+1, end);
				_dataType = tmp.substring(init+1, middle);
				// Análisis de coherencia entre patrón oid y valor
				if (_oidPattern.equals("name(self)")){
					if (!_valuePattern.startsWith("self"))
						throw new IllegalArgumentException("Si el oid se define como 'name(self)' para que tome el nombre del elemento xml, el valor se debe definir como self o self/@[attribute] para que tome el valor del elemento xml o de uno de sus atributos");
				}
				else if (!_getNodeName(_oidPattern).equals(_getNodeName(_valuePattern)))
					throw new IllegalArgumentException("Tanto el oid como el value se han de definir como el xPath a partir del nodo raiz:\r\n\tej: item/@oid:String[item], --> item");
			}
			else if (_collectionName.equals("List")){
				init = tmp.indexOf("[");
				if (init < 0)
					throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: List(DataType[value])");
				int end = tmp.indexOf("]", init+1);
				if (end < 0)
					throw new IllegalArgumentException("El descriptor de coleccion proporcionado no es valido. Debe tener la forma: List(DataType[value])");
				_valuePattern = tmp.substring(init+1, end);
				_dataType = tmp.substring(0, init);
			}
			else //La colección no es válida
				throw new IllegalArgumentException("El descriptor de colección proporcionado no es valido. Solo puede tener los valores List o Map con el patrón Map(oid:DataType[value]) o List(DataType[value])");

			//Procesar el tipo de datos
			boolean ok = false;
			// There is no break: matching ignores case and the last matching entry wins. The name
			// is then stored in the table's spelling.
			for (int i = 0; i < XOMap.DATATYPES_DESCS.length; i++){
				if (XOMap.DATATYPES_DESCS[i].equalsIgnoreCase(_dataType)){
					_dataTypeCode = i;
					_dataType = XOMap.DATATYPES_DESCS[i]; //Se pone sin problemas de capitalización
					ok = true;
				}
			}
			if (!ok) //No es un código válido
				throw new IllegalArgumentException("El tipo de dato '" + _dataType + "' especificado en el patrón del mapa no es valido");
	
//DEBUG
			SysLog.logLine(SysLog.DEBUG, "p01", "xoMap", "Descriptor de coleccion: "+toString());
		}

		public String toString(){
			return _collectionName + "(" + _oidPattern + ":" + _dataType + "[" + _valuePattern + "]" + ")";
		}

		public String getDataType(){
			return _dataType;
		}

		public int getDataTypeCode(){
			return _dataTypeCode;
		}

		public String getCollectionName(){
			return _collectionName;
		}

		public int getCollectionCode(){
			return _collectionCode;
		}

		public String getElementName(){ //El elemento
			return _getNodeName(_valuePattern);
		}

		public String getOIDElement(){
			return _getElement(_oidPattern);
		}

		public String getValueElement(){
			return _getElement(_valuePattern);
		}

		private String _getElement(String xPath){ //El atributo [x] del oid/value o el elemento al final del xPath
			String retorno = xPath;
			// Returns the part after "/@", or the whole pattern: "item/@id" gives "id", "item"
			// gives "item". Because init must be > 0, a pattern starting with "/@" is kept whole.
			int init = xPath.indexOf("/@");
			if (init > 0) //Es un atributo. Se recupera el nombre del atributo
				retorno = xPath.substring(init+2);
			return retorno; 
		}

		private String _getNodeName(String xPathValuePattern){ //El nombre del elemento del patrón
			String retorno = xPathValuePattern;
			// Returns the part before "/@": "self/@v" gives "self", while "item" stays "item".
			int init = xPathValuePattern.indexOf("/@");
			if (init > 0) //Es un atributo del elemento: Se recupera el nombre del elemento
				retorno = xPathValuePattern.substring(0, init);
			return retorno;
		}
	}
}
