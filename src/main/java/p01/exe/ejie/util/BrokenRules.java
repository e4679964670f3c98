/*
 * A list of broken validation rules, each held as a BrokenRule with a numeric code, a Spanish text
 * and a Basque text. The list can be filled from Strings, from BrokenRule objects or from XML; the
 * XML is parsed with SAX by a handler that builds a fresh list, which the constructors then copy
 * in. toXML writes the same brokenRules/brokenRule/castellano/euskera shape back out. The
 * overridden add, set and addAll methods keep the element type uniform, which toXML relies on when
 * it casts each element.
 */
package p01.exe.ejie.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * add, set and addAll accept only Strings and BrokenRule objects. A String is wrapped in a
 * BrokenRule with code 0, and any other type throws IllegalArgumentException.
 */
public class BrokenRules extends ArrayList {
	public BrokenRules() {
		super();
	}
	
	public BrokenRules(Collection coleccionReglasRotas) {
		super();
		addAll(coleccionReglasRotas);
	}
	
	/**
	 * A null stream leaves the list empty. A SAX failure is rethrown as an unchecked
	 * IllegalArgumentException, so callers never see SAXException.
	 */
	public BrokenRules(InputStream xml_stream) {
		super();
		if (xml_stream == null) return;
		
		try { addAll(loadFromXML(xml_stream)); }
		catch(SAXException ex) { throw new IllegalArgumentException(EjieException.composeText(ex.toString())); }
	}
	
	public BrokenRules(String xml) {
		super();
		if (xml == null) return;

		try {
			// Se lee como caracteres: el encoding declarado no se aplica.
			addAll(loadFromXML(new InputSource(new StringReader(xml))));
		}
		catch(SAXException ex) { throw new IllegalArgumentException(EjieException.composeText(ex.toString())); }
	}
	
	public Collection loadFromXML(InputStream stream) throws SAXException {
		return loadFromXML(new InputSource(stream));
	}
	
	/**
	 * Does not add anything to this list. The handler creates its own BrokenRules when it meets
	 * the brokenRules start tag and returns that list, and the constructors then copy it in.
	 * External general and parameter entities are switched off on the factory before the parser is
	 * made, and configuration or IO errors are wrapped as SAXException.
	 */
	public Collection loadFromXML(InputSource stream) throws SAXException {
		BrokenRulesParser parser = null;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This list is passed in only so the handler can create instances of the inner
			// BrokenRule class, which need an enclosing BrokenRules.
			parser = new BrokenRulesParser(this);
			SAXParser sp = spf.newSAXParser();
			sp.parse(stream,parser);
			return parser.outBrokenRules;
		}
		catch(ParserConfigurationException ex) { throw new SAXException(EjieException.composeText("Error en la configuraci\u00f3n del parser:\r\n" + ex.getMessage())); }
		catch(IOException ex) { throw new SAXException(EjieException.composeText("Error de IO:\r\n" + ex.getMessage())); }
	}
	
	public boolean add(Object item) {
		if (item instanceof String) return super.add(new BrokenRule((String)item));
		else if (item instanceof BrokenRule) return super.add(item);
		else throw new IllegalArgumentException("A la clase BrokenRules solo se pueden a\u00f1adir Strings o objetos BrokenRule");
	}
	
	public void add(int index, Object item) {
		if (item instanceof String) super.add(index, new BrokenRule((String)item));
		else if (item instanceof BrokenRule) super.add(index, item);
		else throw new IllegalArgumentException("A la clase BrokenRules solo se pueden a\u00f1adir Strings o objetos BrokenRule");
	}
	
	/**
	 * Each element passes through add, so it is wrapped or rejected one at a time; if an element
	 * is rejected partway through, the elements before it stay in the list. The result is true
	 * whenever c is non-empty.
	 */
	public boolean addAll(Collection c) {
		Iterator iter = c.iterator();
		
		while (iter.hasNext()) add(iter.next());
		return c.size() > 0;
	}
	
	public boolean addAll(int index, Collection c) {
		Iterator iter = c.iterator();
		
		while (iter.hasNext()) add(index++, iter.next());
		return c.size() > 0;
	}
	
	public Object set(int index, Object element) {
		if (element instanceof String) return super.set(index, new BrokenRule((String)element));
		else if (element instanceof BrokenRule) return super.set(index, element);
		else throw new IllegalArgumentException("A la clase BrokenRules solo se pueden a\u00f1adir Strings o objetos BrokenRule");
	}
	
	public boolean addBrokenRule (int errorCode, String description) {
		return add( new BrokenRule (errorCode, description) );
	}
	public boolean addBrokenRule (int errorCode, String spanish, String basque) {
		return add( new BrokenRule (errorCode, spanish, basque) );
	}
	
	/**
	 * Casts every element to BrokenRule; the overridden add and set methods keep any other type
	 * out.
	 */
	public String toXML() {
		XMLNode root = new XMLNode ("brokenRules");
		
		Iterator iter = iterator();
		while(iter.hasNext())
			root.addSubNode( ((BrokenRule)iter.next()).getXMLNode() );
		
		return root.toString ();
	}
	
	/**
	 * This is an inner, non-static class, so each instance is tied to a BrokenRules object.
	 * errorCode stays 0 unless it is given or parsed.
	 */
	public class BrokenRule {
		public int errorCode;
		
		public String castellano;
		
		public String euskera;
		
		public BrokenRule(){}
		
		public BrokenRule(String description){
			this.castellano = description;
		}
		
		public BrokenRule (int errorCode, String description){
			this.errorCode = errorCode;
			this.castellano = description;
		}
		
		public BrokenRule (int errorCode, String spanish, String basque) {
			this.errorCode = errorCode;
			this.castellano = spanish;
			this.euskera = basque;
		}
		
		public String toString() {
			// Null texts print as empty. For example, code 2 with only a Spanish text gives "#2#
			// >> text :: ".
			return new StringBuffer().append("#").append(errorCode).append("# >> ").append((castellano==null)?"":castellano).append(" :: ").append((euskera==null)?"":euskera).toString();
		}
		
		public String toXML() {
			return getXMLNode().toString();
		}
		
		/**
		 * Writes a text child for each non-empty language.
		 */
		private XMLNode getXMLNode() {
			XMLNode node = new XMLNode ("brokenRule");
			// The code attribute is always written, even when it is 0.
			node.addAttribute("code", Integer.toString(errorCode));
			
			if (castellano != null && castellano.length() > 0)
				node.addSubNode(new XMLNode("castellano", castellano));
			if (euskera != null && euskera.length() > 0)
				node.addSubNode(new XMLNode("euskera", euskera));
			
			return node;
		}
	}
	
	/**
	 * A SAX handler that turns brokenRule elements into BrokenRule objects inside the list it
	 * creates. Tag names are compared without regard to case.
	 */
	static private class BrokenRulesParser extends DefaultHandler {
		private static final String BROKENRULES_TAG_NAME = "brokenRules";
		private static final String BROKENRULE_TAG_NAME = "brokenRule";
		private static final String BROKENRULE_CODE_ATTR_NAME = "code";
		private static final String BROKENRULE_CASTELLANO_TAG_NAME = "castellano";
		private static final String BROKENRULE_EUSKERA_TAG_NAME = "euskera";
		
		BrokenRules outBrokenRules;
		private BrokenRule currRule;
		private String currNodeName;

		private StringBuffer chars;

		private final BrokenRules rules;
		
		public BrokenRulesParser(BrokenRules rules) {
			this.rules = rules;
			outBrokenRules = null;
			currRule = null;
			currNodeName = null;
			chars = null;
		}

		public void startDocument() throws SAXException {
		}
		
		public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
			String name = localName;
			// A parser that is not namespace-aware reports an empty localName, so qName is used in
			// that case.
			if ("".equals(name)) name = qName;

			currNodeName=name;
			// Reset at every start tag, so text is collected only inside castellano and euskera
			// elements.
			chars = null;
			if (currNodeName.equalsIgnoreCase(BROKENRULES_TAG_NAME)) {
				// A second brokenRules start tag would replace this list and drop the rules
				// already collected.
				outBrokenRules = new BrokenRules();
			}
			else if(currNodeName.equalsIgnoreCase(BROKENRULE_TAG_NAME)) {
				currRule = rules.new BrokenRule();
				// The code attribute is required. If it is missing or not numeric, a SAXException
				// is thrown, which stops the whole parse.
				if (attrs != null && attrs.getLength() > 0) {
					String strCode = attrs.getValue(BROKENRULE_CODE_ATTR_NAME);
					
					if (strCode == null)
						throw new SAXException(EjieException.composeText("Error en la definición de la regla rota: El código es nulo"));
					
					try { currRule.errorCode = Integer.parseInt(strCode); }
					catch (NumberFormatException ex) {
						throw new SAXException(EjieException.composeText("Error en la definición de la regla rota: El código no es numerico"));
					}
				}
				else throw new SAXException(EjieException.composeText("Error en la definición de la regla rota... no se ha definido el codigo"));
			}
			else if(currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME)) {
				chars = new StringBuffer();
			}
			else if(currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME)) {
				chars = new StringBuffer();
			}
		}
	  
		public void characters(char ch[], int start, int len) throws SAXException {
			// A single text node may arrive in several chunks, so the chunks are appended rather
			// than assigned.
			String aux = new String(ch, start, len);
			if(currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME) || currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME)) {
				chars.append(aux);
			}
		}
		 
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			String name = localName;
			if ("".equals(name)) name = qName;

			// The text is trimmed, so "  hola \n" is stored as "hola".
			if (name.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME)) currRule.castellano=chars.toString().trim();
			else if (name.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME)) currRule.euskera=chars.toString().trim();
			else if (name.equalsIgnoreCase(BROKENRULE_TAG_NAME)) outBrokenRules.add(currRule);
		}
		
		public void endDocument() throws SAXException {
		}
	}
	
	/**
	 * Parses a sample document of three rules and prints each one with BrokenRule.toString, which
	 * gives lines such as "#2# >> El dato ... :: ".
	 */
	public static void main(String[] arg) {
		String strBrokenRules = "<?xml version='1.0' encoding='ISO-8859-1'?><brokenRules><brokenRule code='2'><castellano>El dato 'referencia' del objeto PeticionPago es obligatorio y debe tener 13 caracteres</castellano></brokenRule><brokenRule code='3'><castellano>La 'identificacion' del objeto PeticionPago es obligatorio y debe tener al menos 6 caracteres</castellano></brokenRule><brokenRule code='6'><castellano>Cuando el sufijo es mayor de 500, la identificacion es la fecha limite de pago, pero en este caso NO tiene el formato correcto 'dmmaa'</castellano></brokenRule></brokenRules>";
		for (BrokenRule rule : (Iterable<BrokenRule>) new BrokenRules(strBrokenRules)) {
			System.out.println(rule);
		}
	}
}
