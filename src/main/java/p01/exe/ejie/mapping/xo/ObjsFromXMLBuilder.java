/*
 * Builds a graph of Java objects from an XML document by streaming it through SAX and following an
 * XOMap that links element and attribute names to classes and public fields. The builder holds the
 * map and turns a string, stream or file into an InputStream for parseXML. parseXML creates a
 * fresh handler for each parse and returns the object built for the root element. The handler
 * keeps three stacks: open tag names, objects under construction (mapped instances, text buffers,
 * collection buffers) and class maps. On each closing tag it stores text in a field or attaches
 * the finished object to its parent by reflection, while a member with a custom marshaller routes
 * element and text events to that marshaller until its element closes.
 */
package p01.exe.ejie.mapping.xo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import p01.exe.ejie.util.DateUtils;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlbeans.AbstractDependentObject;
import p01.exe.ejie.xmlbeans.AggregationObject;
import p01.exe.ejie.xmlbeans.CompositionObject;

/**
 * The XOMap is only read during parsing, so one builder can serve several parses, each with its
 * own handler.
 */
class ObjsFromXMLBuilder {
	/**
	 * Mapping consulted by every lookup in the handler; parseXML refuses to run while it is null.
	 */
	private XOMap _map=null;
	
	public ObjsFromXMLBuilder() {
	}
	
	public ObjsFromXMLBuilder(XOMap map) {
		_map=map;
	}
	
	/**
	 * A null stream leaves the map unset, so the first parseXML call then fails until setORMap is
	 * called.
	 */
	public ObjsFromXMLBuilder(InputStream xoMapDef) throws SAXException{
		if (xoMapDef!=null)	{
			XOMap map=new XOMap();
			map.loadFromXML(xoMapDef);
			_map=map;
		}
	}
	
	public void setORMap(XOMap map) {
		_map=map;
	}
	
	public XOMap getORMap() {
		return _map;
	}

	/**
	 * A null string is rejected here instead of yielding null the way a null stream passed to
	 * parseXML does.
	 */
	public Object getObject(String xmlStr) throws XOMarshallerException {
		if (xmlStr==null) {
			throw new XOMarshallerException("xmlStr null");
		}
		// The bytes are encoded with the charset the parser will decode them with.
		return parseXML(new ByteArrayInputStream(xmlStr.getBytes(declaredCharset(xmlStr))));
	}

	/** Codificación que nombra la declaración XML */
	private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)");

	/** La codificación que declara el XML (UTF-8 si no declara ninguna), con la que el parser lee sus bytes. */
	static Charset declaredCharset(String xml) {
		// The pattern only matches an XML declaration at the start of the text (leading whitespace
		// allowed), e.g. encoding="ISO-8859-1" gives ISO-8859-1; an unsupported name makes
		// Charset.forName throw an unchecked exception before any parsing starts.
		Matcher m = ENCODING.matcher(xml);
		return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
	}
	
	public Object getObject(InputStream ins) throws XOMarshallerException {
		if (ins==null) {
			throw new XOMarshallerException("InputStream null");
		}
		return parseXML(ins);
	}
	
	/**
	 * A missing file is reported as an XOMarshallerException carrying the FileNotFoundException
	 * text.
	 */
	public Object getObject(File file) throws XOMarshallerException {
		if (file==null) {
			throw new XOMarshallerException("File null");
		}
		try {
			return parseXML(new FileInputStream(file));
		} catch (FileNotFoundException fnfe) {
			throw new XOMarshallerException(fnfe.toString());
		}
	}
	

	/**
	 * The map check comes before the stream check, so a missing map is reported even when the
	 * stream is null. Every parser, SAX, IO or other failure is rewrapped as XOMarshallerException
	 * with its message.
	 */
	public Object parseXML(InputStream ins) throws XOMarshallerException {
	
		if (_map==null) {
			throw new XOMarshallerException("No se ha establecido el documento de mapeo de clases a XML: Llamar a setORMap, o establecerlo en el constructor");
		}
		
		if (ins==null) {
			return null;
		}
		
		SysLog.logLine(SysLog.DEBUG, "p01", "xoMap", "\r\n\r\n\r\nOBJETO DE MAPEO XML<->OBJ\r\n"+_map.toString()+"\r\n\r\n\r\n");

		try {
			// External general and parameter entities are switched off so that the document cannot
			// pull in outside content while it is parsed.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception fe) {
				// the parser does not support these features; keep its defaults
			}
		
			SysLog.logLine(SysLog.DEBUG, "p01", "xoMap", "Inicio de la conversion desde XML a objetos");
			
			SAXParser sp = spf.newSAXParser();
			// A new handler per call, because the handler's stacks are nulled by endDocument and
			// it refuses to start a second document.
			ObjsFromXMLLoader xh=new ObjsFromXMLLoader(this);
			sp.parse(ins,xh);
			SysLog.logLine(SysLog.DEBUG, "p01", "xoMap", "Fin de la conversion desde XML a objetos");
			
			// Holds the object popped when the root element closed, or null if the document never
			// closed a root.
			return xh.loadedObj;
			
		} catch (ParserConfigurationException pce) {
			throw new XOMarshallerException("Error en la configuración del parser:\r\n"+pce.getMessage());
		} catch (SAXException se) {
			throw new XOMarshallerException("Error SAX:\r\n"+se.getMessage(),se);
		} catch (IOException ioe) {
			throw new XOMarshallerException("Error de IO:\r\n"+ioe.getMessage(),ioe);
		} catch (Exception e) {
			throw new XOMarshallerException("Error desconocido en el proceso de marshalling:\r\n"+e.getMessage(),e);
		}
	}
	

	/**
	 * SAX handler that builds the objects. Its stacks stay in step: every mapped object pushes one
	 * class map, while text buffers and collection buffers push none and reuse the class map of
	 * the object that owns them.
	 */
	private static class ObjsFromXMLLoader extends DefaultHandler {
		/**
		 * Set only when the root element closes and the object stack becomes empty.
		 */
		private Object loadedObj;
		/**
		 * Names of the open elements; used to detect when a custom marshaller's element ends and
		 * to resolve members for text.
		 */
		private Stack _tagStack;
		/**
		 * Entries are mapped instances, association wrappers, StringBuffers collecting a scalar
		 * member's text, or Stacks collecting collection items.
		 */
		private Stack _objsStack;
		private Stack _objsClassMapsStack;
		/**
		 * Non-null while a custom-marshalled member is being read; every SAX event goes to it
		 * instead of this handler.
		 */
		private CustomMarshaller _customHandler;
		private final ObjsFromXMLBuilder owner;
		
		
		/**
		 * Indentation depth for the debug trace of tags.
		 */
		private int _tabs;

		// cached java.lang.Object class used for reflective add/put lookups
		static Class objectClass;

		public ObjsFromXMLLoader(ObjsFromXMLBuilder Owner ) {
			owner=Owner;
			loadedObj=null;
			_tagStack=new Stack();
			_objsStack=new Stack();
			_objsClassMapsStack=new Stack();
			_customHandler=null;
			
			_tabs=0;
		}

		
		/**
		 * endDocument nulls the tag stack, so a second document given to the same handler is
		 * rejected here.
		 */
		public void startDocument() throws SAXException {
			if (_tagStack==null) {
				throw new SAXException("ATENCION!!! Esta clase no puede ser compartida ya que NO ES THREAD SAFE, crea una nueva instancia cada vez que quieras convertir a objetos. \r\nNOTA:El objeto de mapeo SI PUEDE SER COMPARTIDO");
			}
		}
		
		/**
		 * The element is resolved in one of three ways: the root by its tag; a child of an open
		 * collection buffer also by its tag as a class; any other element as a member of the
		 * parent's class map. Attributes are applied only when a mapped object was created.
		 */
		public void startElement(String namespaceURI,
                         String localName,
                         String rawName,
                         Attributes attrs) throws SAXException {
						
			if (_customHandler!=null) {
				_customHandler.startElement(namespaceURI, localName, rawName, attrs);
				return;
			} 

			// Without namespace awareness localName may be empty, so the qualified name is used
			// instead.
			String tag=localName;
			if ("".equals(tag)) {
				tag=rawName;
			}
			// The tag is pushed even when a custom marshaller is about to take over, so endElement
			// can match its closing tag.
			_tagStack.push(tag);
			_printDebugInfo(tag,true);
			
			Object currentLoadedObject=null;
			ClassMap currentClassMap=null;
			
			
			// No class map yet means this is the root element.
			if (_objsClassMapsStack.size()==0) {
				currentClassMap=owner._map.getClassFromXMLTag(tag);
				if (currentClassMap==null) {
					throw new SAXException("No se encuentra la definición de la clase que define el tag '"+tag+"' en el documento de mapeo: revisa el documento");
				}
				currentLoadedObject=_getObjectInstance(currentClassMap);
				_objsStack.push(currentLoadedObject);
				_objsClassMapsStack.push(currentClassMap);
			} else {
				// A Stack on top means the element is one item of a collection, so its tag names
				// the item's class.
				if (_objsStack.peek() instanceof Stack) {
					currentClassMap=owner._map.getClassFromXMLTag(tag);
					if (currentClassMap==null) {
						throw new SAXException("No se encuentra la definición de la clase que define el tag '"+tag+"' en el documento de mapeo: revisa el documento ");
					}
					
					currentLoadedObject=_getObjectInstance(currentClassMap);
					_objsStack.push(currentLoadedObject);
					_objsClassMapsStack.push(currentClassMap);

				} else {
					ClassMap parentClassMap=(ClassMap)_objsClassMapsStack.peek();
					
					MemberMap currentMM=parentClassMap.getMemberFromXMLElement(tag);
					
					if (currentMM==null) {
						throw new SAXException("El elemento '"+tag+"' no esta definido como miembro tipo elemento (fromElement) de la clase '"+parentClassMap.name+"' en el documento de mapeo: Revisa el documento");
					} else {
						// The custom marshaller gets a startDocument and this opening tag itself.
						// Only the member's class map is pushed, and its result object is pushed
						// later by endElement.
						if (currentMM.customMarshaller!=null) {
							_customHandler=_getCustomMarshallerInstance(currentMM.customMarshaller);
							_customHandler.setContext(currentMM, owner._map);
							_customHandler.startDocument();
							_customHandler.startElement(namespaceURI, localName, rawName, attrs);
							currentClassMap=currentMM.classMap;
							_objsClassMapsStack.push(currentClassMap);
							return;
						} else {
							// data type 14: member holding a mapped object
							if (currentMM.dataType==XOMap.DATATYPE_Object && currentMM.isCollection()==false) {
								
								currentClassMap=currentMM.classMap;
								
								if (currentClassMap==null) {
									throw new SAXException("No se encuentra la definición de la clase que define el tag '"+tag+"' en el documento de mapeo: revisa el documento ");
								}
								
								// Associated members are held in an AggregationObject or
								// CompositionObject wrapper instead of a plain instance of the
								// mapped class.
								if (currentMM.isAssociated()==false) {
									currentLoadedObject=_getObjectInstance(currentClassMap);
								} else {
									currentLoadedObject=_getAssociatedObject(currentMM.association);
								}
								_objsStack.push(currentLoadedObject);
								_objsClassMapsStack.push(currentClassMap);
							} else {
								// Collection elements take no attributes: returning here skips the
								// attribute loop, and the buffer collects the items until
								// endElement fills the field.
								if (currentMM.isCollection()) {
									_objsStack.push(new Stack());
									return;
								} else {
								
									// Scalar member: its text accumulates in this buffer and is
									// converted when the element closes.
									_objsStack.push(new StringBuffer());
								}
							}
						}
					}
				}
			}

			
			if (currentLoadedObject!=null) {
				for (int i=0;i<attrs.getLength();i++) {
					String currentAttrName=attrs.getQName(i);
					String currentAttrVal=attrs.getValue(i);
					// Attributes are looked up by qualified name in the class map of the object
					// just created.
					MemberMap currentMM=currentClassMap.getMemberFromXMLAttribute(currentAttrName);

					if (currentMM==null) {
						throw new SAXException("No se ha definido el atributo '"+currentAttrName+"' del elemento '"+tag+"'. Revisa el documento de mapeo");
					} else {
						// Only scalar members can come from attributes, because an attribute value
						// is a single string.
						if (currentMM.dataType==XOMap.DATATYPE_Object || currentMM.isCollection()){
							throw new SAXException("El atributo '"+currentAttrName+"' del elemento '"+tag+"' NO puede ser tipo objeto o una colección");
						} else {
							if (currentMM==null) {
								throw new SAXException("El atributo '"+currentAttrName+"' del elemento '"+tag+"' no se mapea a un miembro tipo atributo (fromAttribute) de la clase '"+currentClassMap.name+"' en el docuemento de mapeo, revisa el documento");
							} else {
								// For wrappers, the OID attribute goes into the wrapper's oid and
								// every other attribute into the wrapped object, which is created
								// from the class map on first need.
								if (currentLoadedObject instanceof AggregationObject || currentLoadedObject instanceof CompositionObject) {
									if (currentMM.isOID) {
										((AbstractDependentObject)currentLoadedObject).oid=currentAttrVal;
									} else {
										if (((AbstractDependentObject)currentLoadedObject).obj==null) {
											((AbstractDependentObject)currentLoadedObject).obj=_getObjectInstance(currentClassMap.packageName+"."+currentClassMap.name);
										}
										_setMemberValue(((AbstractDependentObject)currentLoadedObject).obj,currentMM,currentAttrVal);
									}
								} else {
									_setMemberValue(currentLoadedObject,currentMM,currentAttrVal);
								}
							}
						}
					}
				}
			}
		}
		
		
		
		/**
		 * SAX may split one text node across several calls, so text is appended to the buffer
		 * already on top when there is one.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (_customHandler!=null) {
				_customHandler.characters(ch,start,length);
				return;
			} 

			StringBuffer sb;
			if (_objsStack.peek() instanceof StringBuffer) {
				sb=(StringBuffer)_objsStack.peek();
				sb.append(ch,start,length);
			} else {
				// Text directly inside an object's element is kept only if that object's class map
				// has an element member named like the element itself. Whitespace between child
				// elements, or inside a collection element, finds no usable member and is dropped.
				String tag=(String)_tagStack.peek();
				
				MemberMap mm=((ClassMap)_objsClassMapsStack.peek()).getMemberFromXMLElement(tag);
				if (mm==null ||mm.isCollection()) {
					return;
				}
				sb=new StringBuffer();
				sb.append(ch,start,length);
				_objsStack.push(sb);
			}
		}
		
		
		
		/**
		 * Closing a scalar element writes its text into the parent and usually stops there.
		 * Closing an object or collection element attaches the finished value to the parent object
		 * or to the enclosing collection buffer.
		 */
		public void endElement(String namespaceURI,
                         String localName,
                         String rawName)	throws SAXException  {
			
			String tag=localName;
			if ("".equals(tag)) {
				tag=rawName;
			}
			
			
			// The first closing tag whose name equals the tag on top of the stack ends delegation.
			// The marshaller's result is pushed so the code below attaches it like any mapped
			// member. This closing tag is not forwarded to the marshaller.
			if (_customHandler!=null) {
				if (_tagStack.peek().equals(tag)) {
					
					_customHandler.endDocument();
					_objsStack.push(_customHandler.getObject());
					_customHandler=null;
					
				}
			}
			
			if (_customHandler!=null) {
				_customHandler.endElement(namespaceURI, localName,rawName);
				return;
			}
			
			_printDebugInfo(tag,false);
	
			_tagStack.pop();
			Object currentObject=_objsStack.pop();
			
			// Popping the last object means the root element closed; its class map stays on the
			// stack, which is unused afterwards.
			if (_objsStack.size()==0) {
				loadedObj=currentObject;
				return;
			} else {
				
				// A text buffer on top belongs to the object beneath it, whose class map is still
				// on top of the class map stack.
				if (currentObject instanceof StringBuffer) {

					
					// Example: for <Person><name>Ann</name></Person> the buffer holds "Ann", the
					// Person class map resolves member name, and Person.name becomes "Ann".
					ClassMap currentCM=(ClassMap)_objsClassMapsStack.peek();
					MemberMap currentMM=currentCM.getMemberFromXMLElement(tag);
					if (currentMM==null) {
						throw new SAXException("El elemento '"+tag+"' no esta definido como miembro tipo elemento (fromElement) de la clase '"+currentCM.name+"' en el documento de mapeo: Revisa el documento");
					}

					Object parentObj=_objsStack.peek();
					String strval=currentObject.toString();
					
					// A wrapper gets its wrapped object created if needed and the OID copied into
					// it before the member value, so the wrapped object always carries the
					// wrapper's oid.
					if (parentObj instanceof AbstractDependentObject) {
						if (((AbstractDependentObject)parentObj).obj==null) {
							((AbstractDependentObject)parentObj).obj=_getObjectInstance(currentCM.packageName+"."+currentCM.name);
						}
						
						_setMemberValue(((AbstractDependentObject)parentObj).obj,currentCM.getOIDMember(),((AbstractDependentObject)parentObj).oid);
						
						_setMemberValue(((AbstractDependentObject)parentObj).obj,currentMM,strval);
					} else {
						_setMemberValue(parentObj,currentMM,strval);
					}
					
					// The element being closed is normally a member element, not the object's own
					// tag, so processing ends here. When the names match, the text was the
					// object's own content and the object itself is finished too.
					if (!currentCM._tagName.equalsIgnoreCase(tag)) {
						return;
					}

					currentObject=_objsStack.pop();
				}
				
				
				// At this point currentObject is a finished mapped object, a wrapper, a custom
				// marshaller result or a collection buffer.
				Object parentObj=_objsStack.peek();
				// Inside a collection the item is only buffered; its class map is popped now
				// because the collection element pushed none.
				if (parentObj instanceof Stack) {
					((Stack)parentObj).push(currentObject);
					_objsClassMapsStack.pop();
				} else {
					// A closing collection element copies its buffered items into the parent's
					// public field. An empty buffer leaves the field as it was.
					if (currentObject instanceof Stack) {
						ClassMap currentCM=(ClassMap)_objsClassMapsStack.peek();
						MemberMap currentMM=currentCM.getMemberFromXMLElement(tag);

						if (currentMM==null) {
							throw new SAXException("El elemento '"+tag+"' no esta definido como miembro tipo elemento (fromElement) de la clase '"+currentCM.name+"' en el documento de mapeo: Revisa el documento");
						}

						if (((Stack)currentObject).size()>0) {

							Iterator it=((Stack)currentObject).iterator();
							// list collections (8, 9, 10) and plain arrays (0)
							if (currentMM.collection==XOMap.COLLECTION_ARRAYLIST ||
							    currentMM.collection==XOMap.COLLECTION_VECTOR ||
							    currentMM.collection==XOMap.COLLECTION_LIST ||
							    currentMM.collection==XOMap.COLLECTION_ARRAY) {
								// Position of the next item when the target is an array.
								int iDX=0;
																	
								while(it.hasNext()) {
									Object objToInsert=it.next();
									// The item's runtime class must equal the map's package plus
									// dataTypeName exactly, e.g. "a.b" and "Item" accept only
									// a.b.Item and reject subclasses.
									if (!objToInsert.getClass().getName().equals(currentMM.classMap.packageName+"."+currentMM.dataTypeName)) {
										throw new SAXException("Se esta intentando meter un objeto de tipo '"+objToInsert.getClass().getName()+"' en una colección que solo puede contener objetos tipo '"+currentMM.classMap.packageName+"."+currentMM.dataTypeName+"'. Revisa el XML que estas intentando parsear.");
									}
									
									try {
										
										// The field is read again for every item, so an instance
										// created for the first item is reused for the rest.
										Class c=parentObj.getClass();
										Field f=c.getField(currentMM.name);
										Object collection=f.get(parentObj);
										if (collection==null) {
											if (currentMM.collection==XOMap.COLLECTION_ARRAY) {
												// A null array field is sized to the number of
												// buffered items and typed by the first item's
												// class.
												collection=Array.newInstance(objToInsert.getClass(), ((Stack)currentObject).size());
											} else {
												collection=_getCollectionInstance(currentMM.collection);
											}
											f.set(parentObj,collection);
										}
										
										
										if (currentMM.collection==XOMap.COLLECTION_ARRAY) {
											Array.set(collection,iDX,objToInsert);
										} else {
											// add is looked up as add(Object) on the concrete
											// class, which matches the generic signature of the
											// standard lists.
											Method addMethod=collection.getClass().getMethod("add",new Class[]{(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)});
											addMethod.invoke(collection,new Object[]{objToInsert});
										}
										
										
									} catch (NoSuchFieldException nsfe) {
										throw new SAXException("La variable tipo List '"+currentMM.name+"' de la clase '"+currentCM.name+"' no existe",nsfe);
									} catch (IllegalAccessException iae) {
										throw new SAXException("Acceso ilegal a la variable miembro '"+currentMM.name+"' de la clase '"+currentCM.name+"'",iae);
									} catch (NoSuchMethodException nsme) {
										throw new SAXException("La variable '"+currentMM.name+"' no implementa el interfaz List",nsme);
									} catch (InvocationTargetException ite) {
										throw new SAXException("Error al añadir un objeto a la lista '"+currentMM.name+"': el método add de la lista ha lanzado una excepcion:\r\n"+ite.getTargetException().toString());
									}
									
									
									iDX++;
								}
							} else if (currentMM.collection==XOMap.COLLECTION_HASHMAP ||
							           currentMM.collection==XOMap.COLLECTION_HASHTABLE ||
							           currentMM.collection==XOMap.COLLECTION_STATEMAP ||
							           currentMM.collection==XOMap.COLLECTION_COMPOSITIONMAP ||
							           currentMM.collection==XOMap.COLLECTION_AGGREGATIONMAP ||
							           currentMM.collection==XOMap.COLLECTION_XMLMAP ||
							           currentMM.collection==XOMap.COLLECTION_MAP) {
								// map collections: each object is stored under its OID
								while(it.hasNext()) {
									Object objToInsert=it.next();
									
									if (!objToInsert.getClass().getName().equals(currentMM.classMap.packageName+"."+currentMM.dataTypeName)) {
										throw new SAXException("Se esta intentando meter un objeto de tipo '"+objToInsert.getClass().getName()+"' en una colección que solo puede contener objetos tipo '"+currentMM.classMap.packageName+"."+currentMM.dataTypeName+"'. Revisa el XML que estas intentando parsear.");
									}
									
									
									try {
										Class c=parentObj.getClass();
										Field f=c.getField(currentMM.name);
										Object collection=f.get(parentObj);
										if (collection==null) {
											collection=_getCollectionInstance(currentMM.collection);
											f.set(parentObj,collection);
										}
										
										// put(Object, Object) on the concrete map class, as for
										// list add above.
										Method putMethod=collection.getClass().getMethod("put",new Class[]{(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass),(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)});
										
										// Each item is keyed by its OID field; a class without an
										// OID member gives a null key.
										Object oid=_getOID(objToInsert);
										
										putMethod.invoke(collection,new Object[]{oid,objToInsert});
																
									} catch (NoSuchFieldException nsfe) {
										throw new SAXException("La variable tipo Map '"+currentMM.name+"' de la clase '"+currentCM.name+"' no existe",nsfe);
									} catch (IllegalAccessException iae) {
										throw new SAXException("Acceso ilegal a la variable miembro '"+currentMM.name+"' de la clase "+currentCM.name+"'",iae);
									} catch (NoSuchMethodException nsme) {
										throw new SAXException("La variable '"+currentMM.name+"' no implementa el interfaz Map",nsme);
									} catch (InvocationTargetException ite) {
										throw new SAXException("Error al añadir un objeto al mapa '"+currentMM.name+"': el método put ha lanzado una excepcion:\r\n"+ite.getTargetException().toString());
									} catch (IllegalArgumentException iarge) {
										throw new SAXException("El miembro tipo collection '"+currentMM.name+"' de la clase '"+currentCM.name+"' no es del tipo esperado",iarge);
									}
									
								}
							}
						}
						
					} else {

					
						// A single mapped object pushed its own class map, which is dropped to
						// reach the parent's map for the member lookup.
						_objsClassMapsStack.pop();
						
						ClassMap parentClassMap=(ClassMap)_objsClassMapsStack.peek();
						MemberMap currentMM=parentClassMap.getMemberFromXMLElement(tag);

						try {
							// The value is stored directly in the public field; wrappers are
							// stored as the wrapper itself.
							Field f=parentObj.getClass().getField(currentMM.name);
							f.set(parentObj,currentObject);
						} catch (NoSuchFieldException nsfe) {
							throw new SAXException("La variable miembro '"+currentMM.name+"' de la clase '"+parentClassMap.name+"' no existe",nsfe);
						} catch (IllegalAccessException iae) {
							throw new SAXException("Acceso ilegal a la variable miembro '"+currentMM.name+"' de la clase '"+parentClassMap.name+"'",iae);
						}
						
					}
				}
			}
		}
		
		
		
		/**
		 * Nulling the stacks marks the handler as used, which startDocument checks.
		 */
		public void endDocument() throws SAXException {
			
			_objsClassMapsStack=null;
			_objsStack=null;
			_tagStack=null;
		}
		



		private Object _getObjectInstance(ClassMap cm) throws SAXException{
			return _getObjectInstance(cm.packageName+"."+cm.name);
		}
		
		/**
		 * Needs a class with an accessible no-argument constructor; every reflection failure
		 * becomes a SAXException naming the class.
		 */
		private Object _getObjectInstance(String className) throws SAXException{
			Object o=null;
			try {
				o=Class.forName(className).newInstance();
			} catch (ClassNotFoundException cnfe) {
				throw new SAXException("No se encuentra la clase '"+className+"': revisa el classPath",cnfe);
			} catch (InstantiationException ie) {
				throw new SAXException("Error al instanciar la clase '"+className+"': no se ha podido instanciar",ie);
			} catch (IllegalAccessException iae) {
				throw new SAXException("Acceso ilegal a la clase '"+className+"'",iae);
			}
			return o;
		}
		
		/**
		 * Aggregation maps to AggregationObject and composition to CompositionObject.
		 */
		private Object _getAssociatedObject(int association) throws SAXException{
			Object o=null;
			String className=null;
			try {
				if (association==XOMap.ASSOCIATION_AGGREGATION) {
					className="p01.exe.ejie.xmlbeans.AggregationObject";
				} else if (association==XOMap.ASSOCIATION_COMPOSITION) {
					className="p01.exe.ejie.xmlbeans.CompositionObject";
				}
				o=Class.forName(className).newInstance();
			} catch (ClassNotFoundException cnfe) {
				throw new SAXException("No se encuentra la clase '"+className+"': revisa el classPath",cnfe);
			} catch (InstantiationException ie) {
				throw new SAXException("Error al instanciar la clase '"+className+"': no se ha podido instanciar",ie);
			} catch (IllegalAccessException iae) {
				throw new SAXException("Acceso ilegal a la clase '"+className+"'",iae);
			}
			return o;
		}
		
	
		/**
		 * List codes create ArrayList or Vector and map codes create their map classes. HASHMAP
		 * and MAP share HashMap, ARRAYLIST and LIST share ArrayList. Any other code, including
		 * COLLECTION_ARRAY, throws, because arrays are created by the caller with
		 * Array.newInstance.
		 */
		public Object _getCollectionInstance(int type) throws SAXException{
			Object o=null;
			String className=null;
			try {
				switch (type) {
					case XOMap.COLLECTION_HASHTABLE : {
						className="java.util.Hashtable";
						break;
					}
					case XOMap.COLLECTION_HASHMAP :
					case XOMap.COLLECTION_MAP : {
						className="java.util.HashMap";
						break;
					}
					case XOMap.COLLECTION_XMLMAP : {
						className="p01.exe.ejie.util.XMap";
						break;
					}
					case XOMap.COLLECTION_STATEMAP : {
						className="p01.exe.ejie.util.StateMap";
						break;
					}
					case XOMap.COLLECTION_COMPOSITIONMAP : {
						className="p01.exe.ejie.xmlbeans.CompositionMap";
						break;
					}
					case XOMap.COLLECTION_AGGREGATIONMAP : {
						className="p01.exe.ejie.xmlbeans.AggregationMap";
						break;
					}
					case XOMap.COLLECTION_VECTOR : {
						className="java.util.Vector";
						break;
					}
					case XOMap.COLLECTION_ARRAYLIST :
					case XOMap.COLLECTION_LIST : {
						className="java.util.ArrayList";
						break;
					}
					default: {
						throw new SAXException("Error: El tipo de colección NO está definido");
					}
				}
				o=Class.forName(className).newInstance();
			} catch (ClassNotFoundException cnfe) {
				throw new SAXException("No se encuentra la clase '"+className+"': revisa el classPath",cnfe);
			} catch (InstantiationException ie) {
				throw new SAXException("Error al instanciar la clase '"+className+"': no se ha podido instanciar",ie);
			} catch (IllegalAccessException iae) {
				throw new SAXException("Acceso ilegal a la clase '"+className+"'",iae);
			}
			return o;
		}
		
		/**
		 * A class that is not a CustomMarshaller fails the cast and is reported as unable to
		 * receive SAX events.
		 */
		private CustomMarshaller _getCustomMarshallerInstance(String className) throws SAXException{
			
			Object o=null;
			
			try {
				o=(CustomMarshaller)Class.forName(className).newInstance();
				
			} catch (ClassNotFoundException cnfe) {
				throw new SAXException("No se encuentra la clase '"+className+"': revisa el classPath",cnfe);
			} catch (InstantiationException ie) {
				throw new SAXException("Error al instanciar la clase '"+className+"': no se ha podido instanciar",ie);
			} catch (IllegalAccessException iae) {
				throw new SAXException("Acceso ilegal a la clase '"+className+"'",iae);
			} catch (ClassCastException cce) {
				throw new SAXException("La clase '"+className+"' no puede recibir eventos SAX, no desciende de DefaultHandler",cce);
			}
			
			return (CustomMarshaller)o;
		}

		/**
		 * The member's data type selects the conversion and the public field is set by reflection;
		 * any other data type leaves the field untouched. Bad numbers raise NumberFormatException,
		 * a subclass of IllegalArgumentException, so "12a" for an Integer member surfaces as the
		 * type-mismatch SAXException below.
		 */
		private void _setMemberValue(Object currentLoadedObject, MemberMap currentMember, String value) throws SAXException {
			
			try {
			
				if (currentMember.dataType==XOMap.DATATYPE_String) {

					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,value);	

				} else if (currentMember.dataType==XOMap.DATATYPE_Integer || currentMember.dataType==XOMap.DATATYPE_int){
					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,new Integer(value));
					
				} else if (currentMember.dataType==XOMap.DATATYPE_Long || currentMember.dataType==XOMap.DATATYPE_long){
					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,new Long(value));
				} else if (currentMember.dataType==XOMap.DATATYPE_Double || currentMember.dataType==XOMap.DATATYPE_double){
					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,new Double(value));
				} else if (currentMember.dataType==XOMap.DATATYPE_Float || currentMember.dataType==XOMap.DATATYPE_float){
					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,new Float(value));
				} else if (currentMember.dataType==XOMap.DATATYPE_Boolean || currentMember.dataType==XOMap.DATATYPE_boolean){

					// "1" and "0" are normalised to "true" and "false". Any other text goes to new
					// Boolean, which gives true only for "true" ignoring case, so "yes" becomes
					// false.
					if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
						value="true";
					} else if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("false")) {
						value="false";
					}
					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,new Boolean(value));
				} else if (currentMember.dataType==XOMap.DATATYPE_Date){
					// The date pattern is taken from between the parentheses of dataTypeName, e.g.
					// "Date(yyyy-MM-dd)" gives yyyy-MM-dd. Without parentheses, or with "()", both
					// indices fail the test and dd/MM/yyyy is used.
					int firstParentesisIDX=currentMember.dataTypeName.indexOf("(");
					int lastParentesisIDX=currentMember.dataTypeName.indexOf(")");

					String patronUtilizado="dd/MM/yyyy";
					if (lastParentesisIDX>firstParentesisIDX+1) {
						patronUtilizado=currentMember.dataTypeName.substring(firstParentesisIDX+1,lastParentesisIDX);
					}

					Date cal=DateUtils.getDateFromFormatedString(value,patronUtilizado);

					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					f.set(currentLoadedObject,cal);	
				} else if (currentMember.dataType==XOMap.DATATYPE_SQLDate){
					
					int firstParentesisIDX=currentMember.dataTypeName.trim().indexOf("(");
					int lastParentesisIDX=currentMember.dataTypeName.trim().indexOf(")");

					String patronUtilizado="dd/MM/yyyy";
					if (lastParentesisIDX>firstParentesisIDX+1) {
						patronUtilizado=currentMember.dataTypeName.substring(firstParentesisIDX+1,lastParentesisIDX);
					}

					Date cal=DateUtils.getDateFromFormatedString(value,patronUtilizado);

					Field f=currentLoadedObject.getClass().getField(currentMember.name);
					// The parsed date is converted by its millisecond time into a java.sql.Date.
					f.set(currentLoadedObject,new java.sql.Date(cal.getTime()));	
				}
			} catch (NoSuchFieldException nsfe) {
				throw new SAXException("La variable miembro '"+currentMember.name+"' de la clase '"+currentLoadedObject.getClass().getName()+"', no existe",nsfe);
			} catch (IllegalAccessException iae) {
				throw new SAXException("Acceso ilegal a la variable miembro '"+currentMember.name+"' de la clase "+currentLoadedObject.getClass().getName(),iae);
			} catch (IllegalArgumentException iarge) {
				throw new SAXException("Error al establecer el valor de la variable miembro '"+currentMember.name+"' de la clase '"+currentLoadedObject.getClass().getName()+"', el valor a establecer no es del tipo esperado",iarge);
			}
		}

		/**
		 * Returns the part after the last dot, e.g. "a.b.Item" gives "Item". A name without a dot
		 * is returned whole, since lastIndexOf gives -1.
		 */
		public String _getClassName(String completePathOfClass) {
			int startDX=completePathOfClass.lastIndexOf('.');
			return completePathOfClass.substring(startDX+1);
		}

		/**
		 * The class map is found by simple class name. The first member flagged isOID that its
		 * members yield supplies the key, read from the object's public field. With no such member
		 * the result is null.
		 */
		public Object _getOID(Object o) throws SAXException {
			ClassMap cm=owner._map.getClassFromClassName(_getClassName(o.getClass().getName()));
			
			MemberMap oid=null;
			

			for (Iterator it=cm.members.values().iterator();it.hasNext();) {
				MemberMap tempOid=(MemberMap)it.next();
				
				if (tempOid.isOID) {
					oid=tempOid;
					break;
				}
			}
			
			Object oidVal=null;
			if (oid!=null) {
				try {

					Field fld=o.getClass().getField(oid.name);
					oidVal=fld.get(o);

				} catch (NoSuchFieldException nsfe) {
					throw new SAXException("La variable miembro '"+oid.name+"' de la clase '"+cm.name+"' no existe",nsfe);
				} catch (IllegalAccessException iae) {
					throw new SAXException("Acceso ilegal a la variable miembro '"+oid.name+"' de la clase '"+cm.name+"'",iae);
				}
			}
			

			return oidVal;
			
		}
		
		/**
		 * Trace output is skipped when the log level for this category is above 30. The depth is
		 * lowered before a closing tag and raised after an opening one, so a child opened at depth
		 * 1 also closes at depth 1.
		 */
		private void _printDebugInfo(String log,boolean opening) {
			if (SysLog.getLogLevel("p01","xoMap")>30) {
				return;
			}
			
			if (!opening) {
				_tabs--;
			}
			
			for (int i=0;i<_tabs;i++) {
				SysLog.log(SysLog.INFO,"p01","xoMap","\t");
			}
			SysLog.log(SysLog.INFO,"p01","xoMap","<");
                        if (!opening) {SysLog.log(SysLog.DEBUG,"p01","xoMap","/");}
			SysLog.log(SysLog.INFO,"p01","xoMap",log);
			SysLog.log(SysLog.INFO,"p01","xoMap",">\r\n");
			
			if (opening) {
				_tabs++;
			}

		}

		/**
		 * Used to fill the cached Object class on first use; a missing class becomes a
		 * NoClassDefFoundError, which needs no declared exception.
		 */
		static Class classForName(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}

	}
}
