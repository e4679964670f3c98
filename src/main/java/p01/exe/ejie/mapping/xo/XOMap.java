package p01.exe.ejie.mapping.xo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Mapea un XML con un modelo de clases (objetos).
 * <br>Al construir el XOMap tenemos que cargar un documento descriptor del mapeo XML <> objetos
 * 
 * Mapeo XML - Objetos. Este objetos contiene las descripcion del mapeo XML <> Objetos...
 * <br>XOMarshaller se encarga de transformar los objetos en documentos XML y vice-versa, pero cada vez que esto se hace el XOMarshaller
 * <br>usa un XOMap con la información del mapeo XML <> Objetos
 * 
 */
class XOMap implements Serializable
{   
	
	/*--------------------------------------*/
	/*------  Atributos privados  ----------*/
	/*--------------------------------------*/
	
	private Map    _objClasses;  //Resultado de la carga del documento descriptor de mapeo
	private Map    _xmlClasses;  //Resultado de la carga del documento descriptor de mapeo
		

	/***************************************/
	/******   Tipos de Datos ***************/
	/**************************************/
	public final static int DATATYPE_null                = 0;
	public final static int DATATYPE_String              = 1; 
	public final static int DATATYPE_Integer             = 2;
	public final static int DATATYPE_int                 = 3;
	public final static int DATATYPE_Long                = 4;
	public final static int DATATYPE_long                = 5;
	public final static int DATATYPE_Double              = 6;
	public final static int DATATYPE_double              = 7;
	public final static int DATATYPE_Float               = 8;
	public final static int DATATYPE_float               = 9;
	public final static int DATATYPE_Boolean             = 10;
	public final static int DATATYPE_boolean             = 11;
	public final static int DATATYPE_Date                = 12;
	public final static int DATATYPE_SQLDate             = 13;
	public final static int DATATYPE_Object              = 14;
	public final static int DATATYPE_AggregationObject   = 15;
	public final static int DATATYPE_CompositionObject   = 16;
	public final static int DATATYPE_XML				 = 17;
	
	/**
	 * The position of each name must equal its DATATYPE_ constant, because the parser stores the
	 * matched index as the member's dataType.
	 */
	public final static String [] DATATYPES_DESCS   = {	"null", 
															"String", 
															"Integer",
															"int",
															"Long",
															"long",
															"Double", 
															"double", 
															"Float",
															"float",
															"Boolean",
															"boolean",											
															"Date", 
															"SQLDate",
															"Object", 
															"AggregationObject", 
															"CompositionObject",
															"XML" };
	
	/***************************************/
	/******   Tipos de Colecciones *********/
	/**************************************/
	public final static int COLLECTION_ARRAY              = 0;
	public final static int COLLECTION_HASHTABLE          = 1;
	public final static int COLLECTION_HASHMAP            = 2;
	public final static int COLLECTION_XMLMAP             = 3;
	public final static int COLLECTION_STATEMAP           = 4;
	public final static int COLLECTION_COMPOSITIONMAP     = 5;
	public final static int COLLECTION_AGGREGATIONMAP     = 6;
	public final static int COLLECTION_MAP                = 7;
	public final static int COLLECTION_VECTOR             = 8;
	public final static int COLLECTION_ARRAYLIST          = 9;
	public final static int COLLECTION_LIST               = 10;
		
	/**
	 * Same rule as the data types: the index of each name is the COLLECTION_ constant stored in
	 * the member.
	 */
	public final static String [] COLLECTION_DESCS = { "Array", "Hashtable", "HashMap", "XMLMap", "StateMap", "CompositionMap", "AggregationMap", "Map", "Vector", "ArrayList", "List" };
	
	
	
	
	/***************************************/
	/******   Tipos de Asociaciones  *******/
	/**************************************/
	public final static int ASSOCIATION_AGGREGATION       = 0;
	public final static int ASSOCIATION_COMPOSITION       = 1;
	
	/**
	 * The index is the ASSOCIATION_ constant, so the order must stay Aggregation, Composition.
	 */
	public final static String [] ASSOCIATION_DESCS = { "Aggregation", "Composition" };
	
	
	
	/*--------------------------------------*/
	/*------  Inicializacion  --------------*/
	/*--------------------------------------*/
	
	/**
	 * Constructor vacío, para inicializar un mapeo xml <> objetos:
	 * <br>- Primero se construye un mapeo vacío
	 * <br>- Despúes se carga un documento XML descriptor del mapeo xml <> objetos en formato XOMap.
	 */
	public XOMap()
	{
		//Sin documento de mapeo
	}	
	
	/**
	 * Constructor con el documento de mapeo xml <> objetos en formato InputStream
	 * 
	 * @param doc de mapeo xml <> objetos en InputStream
	 * @throws SAXException
	 */
	public XOMap(InputStream doc) throws SAXException
	{
		this.loadFromXML(doc);
	}	
	
	/**
	 * Constructor con el documento de mapeo xml <> objetos en formato String
	 * 
	 * @param doc String con el documento xml de mapeo xml <> objetos en Strin
	 * @throws SAXException
	 */
	public XOMap(String doc) throws SAXException
	{
		// getBytes() uses the platform default charset, so characters outside it may not survive
		// the round trip before parsing.
		this.loadFromXML(new ByteArrayInputStream(doc.getBytes()));
	}
	
	
	
	/**
	 * Cargar el mapeo a partir de un documento de descripción del mapeo xml  <> objetos en InputStream
	 * 
	 * @param doc, documento de mapeo xml <> objetos en InputStream
	 * @exception SAXException
	 */
	public void loadFromXML(InputStream doc) throws SAXException
	{
		// The current maps are replaced only after the whole document parses. A failure throws
		// before the assignments and leaves any earlier mapping untouched.
		try
			{
				//No resolver entidades externas
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// With external entities off, the descriptor cannot pull in outside files while it
				// is being parsed.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				XOMapLoader loader = new XOMapLoader(this);
				parser.parse(doc, loader);
				
				// The loader fills these maps through its public fields. They are copied here only
				// once parse() has returned normally.
				_objClasses = loader.loadedObjClasses;
				_xmlClasses = loader.loadedXMLClasses;				
			}
		catch(ParserConfigurationException e)
			{
				// Configuration and IO failures are rethrown as SAXException, so callers only have
				// to handle one exception type.
				throw new SAXException("Error en la configuración del parser: " + e.toString(), e);
			}
		catch(IOException e)
			{
				throw new SAXException("Error de IO " + e.toString(), e);
			}
	}
	
	
		

	
	/*--------------------------------------*/
	/*------  Metodos públicos  ------------*/
	/*--------------------------------------*/
					
	
	/**
	 * Obtener la colección de definiciones de clase en el mapeo 
	 * 
	 * @return
	 */
	public Collection getClasses()
	{
		// Both maps stay null until a descriptor loads, so every lookup returns null rather than
		// failing.
		if (_objClasses == null) return null;
		return _objClasses.values();
	}
	
	
	/**
	 * Decodifica el tag de una clase a su correspondiente descripcion
	 * 
	 * @param tag
	 * @return Clase tipo ClassMap en el mapeo xml <> objetos
	 */
	public ClassMap getClassFromXMLTag(String tag)
	{
		if (_xmlClasses == null) return null;
		return (ClassMap)_xmlClasses.get(tag);
	}
	
	
	/**
	 * Encontrar una clase por su nombre dentro de la definición del modelo de objetos del mapeo xml <> objetos
	 * 
	 * @param className
	 * @return 
	 */
	public ClassMap getClassFromClassName(String className)
	{
		if (_objClasses == null) return null;
		return (ClassMap)_objClasses.get(className);
	}
	
	
	
	/*--------------------------------------*/
	/*------  Metodos privados  ------------*/
	/*--------------------------------------*/
	
	/**
	 * Clase para cargar el mapeo a partir de un documento XML.
	 * 
	 */
	private static class XOMapLoader extends DefaultHandler 
     {										
		/**
		 * Tag names are compared with equalsIgnoreCase, so "CLASS" and "class" both match.
		 */
		private final static String CLASSES                = "classes";
		private final static String CLASS                  = "class";
		private final static String PACKAGE                = "package";
		private final static String LOADER				   = "customMarshaller";
		private final static String NAME                   = "name";
		private final static String MEMBER                 = "member";
		private final static String DATATYPE               = "dataType";
		private final static String COLLECTION             = "collection";
		private final static String GETMETHOD              = "getMethod";
		private final static String SETMETHOD              = "setMethod";
		private final static String CREATEMETHOD           = "createMethod";
		private final static String ASSOCIATION            = "association";
		
		private final static String ISOID                  = "isOID";
		private final static String FROMATTRIBUTE          = "fromAttribute";
		private final static String FROMELEMENT            = "fromElement";
		private final static String ISCDATA                = "isCDATA";
		
		
		
		/**
		 * These are public so that loadFromXML can read them after the parse. The root "classes"
		 * tag creates them.
		 */
		public Map loadedObjClasses;         //Resultado de la carga del documento descriptor de mapeo
		public Map loadedXMLClasses;         //Resultado de la carga del documento descriptor de mapeo
		
		private Stack _tagStack;           //Apilar los tags que se van abriendo
		private Stack _objsStack;          //Apilar las clases map sobre las que se va cargando el mapeo (conforme se abren y se cierran clases, tags member y sub member class
		
		private final XOMap owner;         //Mapeo asociado
		
		
		/**
		 * Constructor privado: solo podemos cargar el mapeo a traves del metodo loadFromXML() que será
		 * responsabilidad del mapa
		 */
		private XOMapLoader(XOMap owner)
		{
			this.owner = owner;
			_tagStack = null;
			_objsStack = null;
		}
		
		
		/*********************************/
		/****   Implementacion SAX ******/
		/*******************************/
		public void startDocument() throws SAXException
		{
			_tagStack = new Stack();
			_objsStack = new Stack();
		}
		
		
				
		/**
		 * Parseo de un tag (salvo classes que no genera ningún objeto)
		 * 
		 */
		public void startElement( String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
		{
			//Obtener el nombre del tag...
			String tag = localName;
			// A parser that is not namespace-aware, the SAXParserFactory default, reports an empty
			// localName, so the qualified name is used in its place.
			if ("".equals(tag)) tag = qName;  // asumir que el namespace = ''
			
			//Apilar el tag
			_tagStack.push(tag);
		    
		    
		    if (tag.equalsIgnoreCase(CLASSES))
		    {
		    	//Generar un HashMap con la documentación del mapeo. En principio lo generamos vacio y lo iremos cargando a lo largo del parseo del documento
		    	this.loadedObjClasses = new HashMap();
		    	this.loadedXMLClasses = new HashMap();
		    }
		    else if (tag.equalsIgnoreCase(CLASS))
		    {
		    	// The class is only registered in the maps in endElement. Until then it sits on
		    	// the stack and collects its members.
		    	ClassMap clase = new ClassMap();
		    	if (attrs != null)
		    		{
		    			if (attrs.getValue(NAME) != null) clase.name    = attrs.getValue(NAME);
		    			if (attrs.getValue(PACKAGE) != null) clase.packageName = attrs.getValue(PACKAGE);
		    			if (attrs.getValue(FROMELEMENT) != null) clase._tagName = attrs.getValue(FROMELEMENT);
		    		}
		    	
		    	//Apilar el objeto sobre el cual estamos cargando el mapeo
		    	_objsStack.push(clase);
		    	
		    }
		    else if (tag.equalsIgnoreCase(MEMBER))
		    	{
		    		//Atributos del miembro
				    String nombre = null;
				    String dataType = null;
				    String isOID = null;
				    String collection = null;
				    String getMethod = null;
				    String setMethod = null;
				    String createMethod = null;
				    String association = null;
				    String fromAttribute = null;
					String fromElement = null;
					String isCDATA = null;
					String customMarshaller = null;
							    				
				    //Flag para saber si es XMLAtributo o no
				    boolean isXMLAttribute = false;
				    
				    String memberXMLName = null;
				    
		    		MemberMap miembro = new MemberMap();
		    		if (attrs != null)
		    		{
		    			if((nombre = attrs.getValue(NAME)) != null) miembro.name = nombre;
		    			
		    			if((dataType = attrs.getValue(DATATYPE)) != null)
		    			{
		    				dataType = dataType.trim();
		    				// "Map(" and "List(" forms skip the type lookup entirely and are
		    				// handed to a marshaller instead.
		    				if (!dataType.startsWith("Map(") && !dataType.startsWith("List("))
		    				{
				    			boolean reconocido = false;
					    		for (int i=0;i<XOMap.DATATYPES_DESCS.length;i++)
					    		{
					    			// Matching ignores case, but an exact spelling wins ("Double" is
					    			// not taken as "double"), and dataTypeName always stores the
					    			// canonical spelling from DATATYPES_DESCS.
					    			if (XOMap.DATATYPES_DESCS[i].equals(dataType) || (!reconocido && XOMap.DATATYPES_DESCS[i].equalsIgnoreCase(dataType))) 
					    				{
					    					miembro.dataType = i;
					    					miembro.dataTypeName = XOMap.DATATYPES_DESCS[i];
					    					reconocido = true;
					    				}
					    		}
					    			//No esta en la lista, ver si es un DATE con formato o un SQLDATE con formato
	    							if (!reconocido) 
	    								{
	    									// A dated form carries its format in parentheses, e.g.
	    									// "Date(dd/MM/yyyy)". The name keeps the full text,
	    									// format included.
	    									if (dataType.startsWith(DATATYPES_DESCS[DATATYPE_Date])) 
	    										{
	    											miembro.dataType = DATATYPE_Date;
				    								if (!_checkDateFormat(dataType))
				    								throw new SAXException("Los tipos "+DATATYPES_DESCS[DATATYPE_Date]+" se definen como "+DATATYPES_DESCS[DATATYPE_Date]+"(format), donde format es el formato de la fecha, por ejemplo: dd/MM/yyyy [HH:mm:ss:SSS] o ddMMyy");
				    								else
				    								{
				    									miembro.dataTypeName = dataType;
				    									reconocido = true;
				    								}
	    										}
	    									else if (dataType.startsWith(DATATYPES_DESCS[DATATYPE_SQLDate])) 
	    											{
	    												miembro.dataType = DATATYPE_SQLDate;
	    												if (!_checkDateFormat(dataType))
	    												throw new SAXException("Los tipos "+DATATYPES_DESCS[DATATYPE_SQLDate]+" se definen como "+DATATYPES_DESCS[DATATYPE_SQLDate]+"(format), donde format es el formato de la fecha, por ejemplo: dd/MM/yyyy [HH:mm:ss:SSS] o ddMMyy");
	    												else
	    												{
	    													miembro.dataTypeName = dataType;
	    													reconocido = true;
	    												}
	    										}
	    								}
					    		if (!reconocido)
					    		{//Es un POJO
					    			// Any unmatched name is taken as a mapped class name and is
					    			// resolved against the loaded classes in endDocument.
					    			miembro.dataType = DATATYPE_Object;
					    			miembro.dataTypeName    = dataType;
					    		}
		    				}
	    				else  //Es un mapa/list de primitivos
		    				{
	    						miembro.dataTypeName = dataType;
		    					// -1 matches no DATATYPE_ constant. A customMarshaller attribute
		    					// read further down still replaces this default marshaller.
		    					miembro.dataType = -1;
		    					miembro.customMarshaller = "p01.exe.ejie.mapping.xo.PrimitiveTypeCollectionMarshaller";
		    				}
		    			}
		    			if((collection = attrs.getValue(COLLECTION)) != null)
		    			{
		    				for (int i=0;i<XOMap.COLLECTION_DESCS.length;i++)
				    			if (XOMap.COLLECTION_DESCS[i].equalsIgnoreCase(collection))
				    			{
				    				miembro.collection      = i;
				    				miembro.collectionName  = XOMap.COLLECTION_DESCS[i];
				    				break;
				    			}
				    		// This check relies on collection still being -1 when no name matched,
				    		// and the break above stops at the first match.
				    		if (miembro.collection == -1) throw new SAXException("Error en el documento de mapeo: El tipo de colección '" + collection + "' no esta soportado");
		    			}
		    			if((getMethod = attrs.getValue(GETMETHOD)) != null) miembro.getMethod = getMethod;
		    			if((setMethod = attrs.getValue(SETMETHOD)) != null) miembro.setMethod = setMethod;
		    			if((createMethod = attrs.getValue(CREATEMETHOD)) != null) miembro.createMethod = createMethod;
		    			if((association = attrs.getValue(ASSOCIATION)) != null)
		    			{
		    				// Association is accepted only for Object members or members that
		    				// already declare a collection. For this reason the collection
		    				// attribute is read first.
		    				if (miembro.dataType != DATATYPE_Object && miembro.collection == -1) throw new SAXException ("Solo se puede especificar el tipo de asociación para objetos, listas o mapas. Revisa el miembro "+miembro.name);
				    		for (int i=0;i<XOMap.ASSOCIATION_DESCS.length;i++)
				    			if (XOMap.ASSOCIATION_DESCS[i].equalsIgnoreCase(association))
				    			{
				    				miembro.association      = i;
				    				// For collections the association replaces the declared kind.
				    				// For example, collection="List" with
				    				// association="Composition" ends up as CompositionMap.
				    				if (miembro.collection != -1)
				    				{
				    					if (miembro.association == ASSOCIATION_AGGREGATION) 
				    					{
				    						miembro.collection = COLLECTION_AGGREGATIONMAP;
				    						miembro.collectionName = XOMap.COLLECTION_DESCS[COLLECTION_AGGREGATIONMAP];
				    					}
				    					else if (miembro.association == ASSOCIATION_COMPOSITION) 
				    						{
				    						miembro.collection = COLLECTION_COMPOSITIONMAP;
				    						miembro.collectionName = XOMap.COLLECTION_DESCS[COLLECTION_COMPOSITIONMAP];
				    						}
				    				}
				    			}
		    			}
		    			if((isOID = attrs.getValue(ISOID)) != null)
		    			{
		    				// Any value other than "true", in any case, gives false, as does a
		    				// missing attribute.
		    				if (isOID.equalsIgnoreCase("true")) miembro.isOID = true;
		    				else miembro.isOID = false;
		    			}
		    			else  miembro.isOID = false;
		    			
		    			if((fromAttribute = attrs.getValue(FROMATTRIBUTE)) != null) isXMLAttribute = true;
		    			else if((fromElement = attrs.getValue(FROMELEMENT)) != null) isXMLAttribute = false;
		    			// isCDATA is ignored for attribute members. Values other than true or
		    			// false leave the member's default unchanged.
		    			if (!isXMLAttribute && (isCDATA = attrs.getValue(ISCDATA)) != null)
		    			{
		    				if (isCDATA.equalsIgnoreCase("true")) miembro.isCDATA = true;
		    				else if (isCDATA.equalsIgnoreCase("false")) miembro.isCDATA = false;
		    			}
		    			if ((customMarshaller = attrs.getValue(LOADER)) != null) miembro.customMarshaller = attrs.getValue(LOADER);
		    			
		    			// The XML name is fromAttribute if present, otherwise fromElement. With
		    			// neither, it is null, and the member is keyed under null as an element.
		    			if ((memberXMLName = attrs.getValue(FROMATTRIBUTE)) != null)
		    				isXMLAttribute = true;
		    			else if ((memberXMLName = attrs.getValue(FROMELEMENT)) != null)
		    				isXMLAttribute = false;
		    			miembro.xmlName = memberXMLName;
		    			
		    		}
		    		
		    		//Añadir el miembro al objeto sobre el cual estamos añadiendo miembros
		    		ClassMap clase = (ClassMap)_objsStack.peek();
		    		// The three member maps are created together on the first member, so the two
		    		// XML-name maps exist whenever members does.
		    		if (clase.members == null) 
		    		{
		    			clase.members = new HashMap();
		    			clase._xmlAttrMembers = new HashMap();
		    			clase._xmlElemMembers = new HashMap();
		    		}
		    		// A second member with the same name replaces the first without error. Only
		    		// duplicate XML names are rejected below.
		    		clase.members.put(miembro.name, miembro);
		    		
		    		if (isXMLAttribute)
		    		{
			    		// put returns the previous entry, so a non-null result means the XML name
			    		// was already used in this class. Attribute names and element names are
			    		// checked separately.
			    		if (clase._xmlAttrMembers.put(memberXMLName, miembro) != null)
			    			throw new SAXException("El miembro tipo atributo "+memberXMLName+" esta duplicado en la clase "+clase.name);
		    		}
		    		else
		    		{
			    		if (clase._xmlElemMembers.put(memberXMLName, miembro) != null)
			    			throw new SAXException("El miembro tipo elemento "+memberXMLName+" esta duplicado en la clase "+clase.name);
		    		}		    		
		    	}
		    else throw new SAXException("Error en la configuracion del documento de mapeo: Hay un elemento que no es 'CLASS' o 'MEMBER'");
		    
		}
		
		public void characters(char ch[], int start, int length) throws SAXException
		{
			//NO hacer nada
		}
		
		
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
		    //Obtener el nombre del tag...
			String tag = localName;
			if ("".equals(tag)) tag = qName;  // asumir que el namespace = ''
			
			//Sacar el tag de la pila de tags
			_tagStack.pop();
			
			if (tag.equalsIgnoreCase(CLASS))
			{
				//Sacar el ClassMap de la pila de objetos y guardarlo en la definicion del mapeo. Comprobar que el tag no se repite!!!
				ClassMap clase = (ClassMap)_objsStack.pop();
		    	// Each class is indexed both by name and by its fromElement tag, and a repeat of
		    	// either aborts the load.
		    	if (this.loadedObjClasses.put(clase.name, clase) != null) throw new SAXException("La clase " + clase.name + " está duplicada en el documento de mapeo, revisalo");
		    	if (this.loadedXMLClasses.put(clase._tagName, clase) != null) throw new SAXException("El tag en el cual se define la clase "+clase.name+"("+clase._tagName+"), también define otra clase, revisa el documento de mapeo");
			}
			
		}
		
		
		/**
		 * Finalizar el documento
		 */
		public void endDocument() throws SAXException
		{
			// References are resolved only here, after every class is loaded, so a member may
			// refer to a class defined later in the document.
			_tagStack = null;
			
			//Completar los punteros a classmap de los objectReference de los miembros y comprobar si se han definido todos los objetos o quedan algunos por definir
			Iterator itClasses = this.loadedObjClasses.values().iterator();
			while (itClasses.hasNext())
			{
				//Obtener el mapa
				ClassMap map = (ClassMap)itClasses.next();
				
				//Iterador p recorrer los miembros 
				Iterator itMembers = map.members.values().iterator(); 
				while (itMembers.hasNext())
				{
					//Obtener el miembro
					MemberMap member = (MemberMap)itMembers.next();
					if (member.dataType == DATATYPE_Object)
					{
						// This step also fills member.classMap, which links the member to the
						// ClassMap of its type.
						if ((member.classMap = (ClassMap)this.loadedObjClasses.get(member.dataTypeName)) == null)
							throw new SAXException("No se ha definido la clase "+member.dataTypeName+" en el documento de mapeo. El miembro "+member.name+" de la clase "+map.name+" es de este tipo. Revisa el documento de mapeo");
					}
				}
			}
		}
		
		/**
		 * This requires an opening parenthesis before the first closing one, with that closing one
		 * as the last character. "Date(ddMMyy)" passes, while "Date(a)b" and "Date(a)(b)" fail.
		 */
		private boolean _checkDateFormat(String dataType)
		{
			int p1=dataType.indexOf("(");
			int p2=dataType.indexOf(")");
			if (p1 <0 || p2 <0 || p1 > p2 || p2 != dataType.length()-1) return false;
			return true;			
		}
		
     }
	
	/**
	 * 
	 * toString()
	 * 
	 * @return el map en formato xml
	 */
	public String toString()
	{

		// The output is each class's toXML joined by CRLF, or an empty string when nothing is
		// loaded.
		if (_objClasses != null) {
			Iterator itMap = this._objClasses.values().iterator();
			StringBuffer sbuff = new StringBuffer();
			while(itMap.hasNext()) {
				ClassMap map = (ClassMap)itMap.next();
				sbuff.append(map.toXML());
				sbuff.append("\r\n");
			}
			return sbuff.toString();
		} else {
			return "";
		}
	}
}
