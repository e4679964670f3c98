package p01.exe.ejie.mapping.xo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

import org.xml.sax.SAXException;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Marshaller XML <> Objetos, para convertir objetos en documentos XML y viceversa
 * <br>El Marshaller lo dotaremos de una definición de mapeo que es lo que usará para realizar la conversión
 * 
 */
public class XOMarshaller implements Serializable
	{
		
		/**
		 * This is null after the default constructor and is passed as is to the builders.
		 */
		XOMap _map;
		
		/**
		 * Constructor por defecto
		 */	
		public XOMarshaller()
		{
			
		}
		
		/**
		 * Constructor con el map que define como se realiza la serialización/deserialización
		 * 
		 * @param map
		 */	
		public XOMarshaller(XOMap map)
		{
			_map = map;
		}
	
		
		/**
		 * Constructor con el xml de mapeo en formato String
		 * 
		 * @param xmlMap, XML con la definición de mapeo xml <> objetos
		 */	
		public XOMarshaller(String xmlMap) throws XOMarshallerException
		{
			// A null document is rejected up front. It is not passed on to the parser.
			if (xmlMap == null) throw new IllegalArgumentException(EjieException.composeText("El xml con el mapeo xml <> objetos es nulo"));
			try
			{
				_map = new XOMap(xmlMap);
			}
			catch (SAXException e)
			{
				// Only the text of the SAX error is carried over into the marshaller exception.
				throw new XOMarshallerException(e.toString());
			}
		}
	
		/**
		 * Constructor con el xml de mapeo en formato File
		 * 
		 * @param fileMap, Fichero xml con la definición de mapeo xml <> objetos
		 */	
		public XOMarshaller(File fileMap) throws XOMarshallerException
		{
			if (fileMap == null) throw new IllegalArgumentException(EjieException.composeText("El fichero xml con el mapeo xml <> objetos es nulo"));
			try 
			{
				// A missing file is reported here with its own message before the map is parsed.
				new FileInputStream(fileMap);
			} 
			catch (FileNotFoundException e)
			{
				throw new XOMarshallerException("El fichero xml con el mapeo xml <> objetos no existe");				
			}
			
			try 
			{
				_map = new XOMap(new FileInputStream(fileMap));
			}
			catch (FileNotFoundException e)
			{
				throw new XOMarshallerException("El fichero xml con el mapeo xml <> objetos no existe");				
			}
			catch (SAXException e)
			{
				throw new XOMarshallerException(e.toString());
			}
		}
	
	
		
		
		/**
		 * Deserialización de una cadena xml (documento xml) a objetos, Transforma un documento xml en
		 * un objeto Object
		 * 
		 * @param xmlString Cadena en formato XML con la serialización del objeto. 
		 * @return Object con la definición del objeto deserializado
		 */
		public Object unmarshall(String xmlString) throws XOMarshallerException
		{
			return this.getObject(xmlString);
		}
	
			
	
		
		/**
		 * Serialización de un objeto a XML (documento xml). Transforma un objeto en su correspondiente
		 * representación como documento xml (String)
		 * 
		 * @param obj objeto para transformar
		 * @return Cadena en formato XML con la serialización del objeto. 
		 */	
		public String marshall(Object obj) throws XOMarshallerException
		{
			return this.getXML(obj);
		}
	
	
		/**
		 * Transforma un objeto en su correspondiente representación como documento xml (String)
		 * 
		 * @param obj objeto para transformar
		 * @return Cadena en formato XML con la serialización del objeto. 
		 */	
		public String getXML(Object obj) throws XOMarshallerException
		{
			XMLFromObjsBuilder builder = new XMLFromObjsBuilder(_map);
			if (builder != null)
			{
				return builder.toXML(obj);
			}
			else
			{
				return "<?xml version='1.0' encoding='ISO-8859-1'?>"+"<error/>";
			}
		}
	
		
	
	
		
		/**
		 * Transforma una cadena en formato xml y tribuilda por el mapeo XML <> Objetos en su correspondiente objeto 
		 * en memoria (Object)
		 * 
		 * @param xmlString Cadena en formato XML con la serialización del objeto. 
		 * @return Object con la definición del objeto que se ha deserializado
		 */
		public Object getObject(String xmlString) throws XOMarshallerException
		{
			// A null input gives a null result, not an exception.
			if (xmlString == null) return null;
			// A text with no declaration of its own gets the ISO-8859-1 one; the bytes follow the
			// declaration that the text then carries.
			xmlString = xmlString.trim();
			if (!xmlString.startsWith("<?xml")) xmlString = "<?xml version='1.0' encoding='ISO-8859-1'?>"+xmlString;
			return getObject(new ByteArrayInputStream(xmlString.getBytes(ObjsFromXMLBuilder.declaredCharset(xmlString))));
		}
		
		
		/**
		 * Transforma un fichero en formato xml y tribuilda por el mapeo XML <> Objetos en su correspondiente objeto 
		 * en memoria (Object)
		 * 
		 * @param xmlFile fichero xml
		 * @return object, objeto en memoria
		 */
		public Object getObject(File xmlFile) throws XOMarshallerException
		{
			// A null file gives null. A missing file becomes a XOMarshallerException.
			if (xmlFile == null) return null;
			try
			{
				return getObject(new FileInputStream(xmlFile));
			}
			catch (FileNotFoundException e)
			{
				throw new XOMarshallerException(e.toString());
			}
		}
		
		
		/**
		 * Transforma un documento en formato xml y tribuilda por el mapeo XML <> Objetos en su correspondiente objeto 
		 * en memoria (Object).
		 * <br>Utiliza SAX
		 * 
		 * @param xmlStream XML in inputstream 
		 * @return xmlObject, Object con la definición del objeto que se ha deserializado
		 */
		public Object getObject(InputStream xmlStream) throws XOMarshallerException
		{
			ObjsFromXMLBuilder builder = new ObjsFromXMLBuilder(_map);
			if (builder != null)
			{
				return builder.getObject(xmlStream);
			}
			else
			{
			 return null;
			}
		}
	
	}
