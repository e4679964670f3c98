package p01.exe.ejie.rpcdispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Carga un RPCDispatcherConfig desde un XML.
 */
public class RPCDispatcherConfigLoader extends DefaultHandler
{
	RPCDispatcherConfig conf;
	
	public RPCDispatcherConfigLoader ()
	{
	}
	
	public RPCDispatcherConfig load (
		InputStream is
	) throws SAXException
	{
		_loadFromXML (is);	
		return (conf);
	}
	
	public RPCDispatcherConfig load (
		String xml
	) throws SAXException
	{
		// The string is encoded with the platform default charset before parsing.
		_loadFromXML (new ByteArrayInputStream (xml.getBytes ()));
		return (conf);
	}
	
	/**
	 * Utilizado para mantener registro de los elementos de tipo ordenado
	 */
	private Stack tagStack = new Stack ();
	private Stack modulesStack = new Stack ();
	/**
	 * Texto leido hasta ahora del elemento en curso (SAX puede entregarlo en varios trozos)
	 */
	private StringBuffer text = new StringBuffer ();
	
	/**
	 * Carga las listas desde el XML especificado
	 */
	private void _loadFromXML (
		InputStream is
	) throws SAXException
	{
		try
		{
			// Alista el parser sin resolver entidades externas
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser ();
			parser.parse (is,this);    
		}
		catch (ParserConfigurationException ex)
		{
			// Parser setup and I/O failures are rethrown as SAXException, so both load methods
			// report one exception type. Only the message of the original exception is kept.
			throw (new SAXException ("RPCDispatcherConfig:loadFromXML(): Error en la configuración del parser: "+ex.getMessage ()));
		}
		catch (IOException ex)
		{
			throw (new SAXException("RPCDispatcherConfig:loadFromXML(): Error de IO "+ex.getMessage ()));
		}
	}
	
	/**
	 * Inicio del documento
	 */
	public void startDocument ()
	throws SAXException
	{
		// A new config is built for each document, so every parse returns its own object.
		conf = new RPCDispatcherConfig ();
	}
	
	/**
	 * Fin del documento
	 */
	public void endDocument ()
	throws SAXException
	{
	}
	
	/**
	 * Inicia un elemento
	 *
	 * @param namespace espacio de nombres
	 * @param localName nombre dentro del espacio de nombres
	 * @param qualifiedName nombre simple
	 * @param atts atributos
	 */
	public void startElement (
		String namespace,
		String localName,
		String qualifiedName,
		Attributes atts
	) throws SAXException
	{
		String eName = localName; // local name
		if ("".equals (eName)) eName = qualifiedName; // Namespace free
		
		tagStack.push (eName);
		text.setLength (0);
		
		// Tag names match regardless of case. Each modules element starts a new, empty table, and
		// default is kept only when the attribute is present.
		if (eName.equalsIgnoreCase ("modules"))
		{
			conf.modules = new HashMap ();
			if (atts != null)
			{
				if (atts.getValue ("default") != null)
				{
					conf.defaultExecutor = atts.getValue ("default");
				}
			}
		}
		else if (eName.equalsIgnoreCase ("module"))
		{
			RPCModule module = new RPCModule ();
			modulesStack.push (module);
		}
	}
	
	/**
	 * Contenido del elemento actual
	 * 
	 * @param ch caracteres del elemento
	 * @param pos inicio de la cadena de caracteres
	 * @param len cantidad de caracteres a considerar
	 */
	public void characters (
		char[] ch,
		int pos,
		int len
	) throws SAXException
	{
		// Valor del nodo y etiqueta en curso
		String nodeValue = text.append (ch,pos,len).toString ();
		// The top of tagStack is the innermost open element. Text between child elements therefore
		// belongs to their parent, matches no branch here and is ignored. Text for name, executor
		// and errorPage must sit inside a module element, because the module is taken from
		// modulesStack.
		String currentTag = (String) tagStack.peek ();
		
		if (currentTag.equalsIgnoreCase ("name"))
		{
			((RPCModule) modulesStack.peek ()).name = nodeValue;
		}
		else if (currentTag.equalsIgnoreCase ("executor"))
		{
			((RPCModule) modulesStack.peek ()).executor = nodeValue;
		}
		else if (currentTag.equalsIgnoreCase ("errorPage"))
		{
			((RPCModule) modulesStack.peek ()).errorPage = nodeValue;
		}
		else if (currentTag.equalsIgnoreCase ("usesToken"))
		{
			// Any value other than true, in any letter case, sets the flag to false.
			if (nodeValue.equalsIgnoreCase ("true"))
			{
				conf.usesToken = true;
			}
			else
			{
				conf.usesToken = false;				
			}
		}
		else if (currentTag.equalsIgnoreCase ("checkSession"))
		{
			if (nodeValue.equalsIgnoreCase ("true"))
			{
				conf.checkSession = true;
			}
			else
			{
				conf.checkSession = false;				
			}
		}
		else if (currentTag.equalsIgnoreCase ("noSessionPage"))
		{
			conf.noSessionPage = nodeValue;
		}
	}
	
	/**
	 * Final de un elemento
	 *
	 * @param namespace espacio de nombres
	 * @param localName nombre dentro del espacio de nombres
	 * @param qualifiedName nombre simple
	 */
	public void endElement (
		String namespace,
		String localName,
		String qualifiedName
	) throws SAXException
	{
		String eName = localName; // local name
		if ("".equals (eName)) eName = qualifiedName; // Namespace free
		
		tagStack.pop ();
		text.setLength (0);
		
		if (eName.equalsIgnoreCase ("module"))
		{
			// A module is registered by name when its element closes, and a later module with the
			// same name replaces the earlier one. A modules element must already have opened,
			// since conf.modules is written here.
			RPCModule module = (RPCModule) modulesStack.pop ();
			conf.modules.put (module.name, module);
		}
	}
}
