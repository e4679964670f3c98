package p01.exe.ejie.rpcdispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Contiene las llamadas RPC. Es la petición ya procesada de una llamada RPC. Se pueden enviar varias funciones
 * en una llamada, pero todas ellas deben pertenecer al mismo modulo.
 * 
 */
public class RPCCall {
	/**
	 * Modulo asociado a esta llamada rpc
	 */
	private String module = null;

	/**
	 * Lista de funciones a llamar.
	 */
	private List functionsToCall = null;

	/**
	 * Constructor
	 */
	public RPCCall() {
	}

	/**
	 * Constructor
	 * 
	 * @param module el modulo al que pertenece esta llamada
	 */
	public RPCCall(String module) {
		this.module = module;
	}

	/**
	 * Constructor
	 * 
	 * @param module el módulo a llamar
	 * @param xmlFile No se utiliza.
	 */
	public RPCCall(String module, String xmlFile) {
		// The xmlFile argument is ignored; only the module is kept.
		this.module = module;
	}

	/**
	 * Añade una nueva función a llamar.
	 * 
	 * @param rpcFunction La función a llamar
	 * @return <code>false</code> si la función no se ha añadido
	 */
	public boolean addFunction(RPCFunction rpcFunction) {
		if (functionsToCall == null) {
			// The list is created lazily. Until the first function is added, getFunctions and
			// getFunction return null rather than an empty result.
			functionsToCall = new ArrayList();
		}
		return functionsToCall.add(rpcFunction);
	}

	/**
	 * Devuelve la función requerida.
	 * 
	 * @param iPos Posición de la función en la lista de funciones. Empieza por 0.
	 * @return <code>null</code> si no hay funciones, o la función de esa posición.
	 */
	public RPCFunction getFunction(int iPos) {
		if (functionsToCall == null) {
			return null;
		}
		// Once the list exists, a position outside 0..size-1 throws IndexOutOfBoundsException
		// instead of returning null.
		return (RPCFunction) functionsToCall.get(iPos);
	}

	/**
	 * Devuelve el conjunto de funciones a llamar
	 * 
	 * @return <code>null</code> si no hay funciones que llamar.
	 */
	public Collection getFunctions() {
		if (functionsToCall == null) {
			return null;
		}
		return functionsToCall;
	}

	/**
	 * Fija el módulo utilizado por esta llamada RPC.
	 * 
	 * @param module El módulo a procesar
	 * 
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Devuelve el módulo asociado a esta llamada RPC
	 * 
	 * @return Cadena vacía si no hay módulo
	 */
	public String getModule() {
		// This never returns null, so callers checking it for null always see a value, possibly
		// "".
		return module == null ? "" : module;
	}

	/**
	 * <p>
	 * Carga toda la información de funciones con sus parámetros a partir de un XML
	 * </p>
	 * <p>
	 * El registro de funciones estará ubicado dentro de etiquetas de &lt;rpcCall module=''&gt;.
	 * 
	 * <pre><code>
	 * &lt;rpcCall module='modEjemplos'&gt;
	 *   &lt;function name='funcion0'&gt;
	 *     &lt;param name='param1'&gt;Prueba de parametro String&lt;/param&gt;
	 *     &lt;param name='cadena2'&gt;Otro String&lt;/param&gt;
	 *     &lt;param type='XML' name='propsProceso'&gt;
	 *        &lt;propiedades&gt;
	 *           &lt;propiedad&gt;valor1&lt;/propiedad&gt;
	 *           &lt;propiedad&gt;valor2&lt;/propiedad&gt;
	 *           &lt;propiedad colores=&quot;'asd' 'kj' 'ljh'&quot;&gt;
	 *              &lt;![CDATA[Propiedad 3 ( &gt;&gt;&lt; ;-) )]]&gt;
	 *           &lt;/propiedad&gt;
	 *           &lt;propiedad4&gt;valor4 &amp; valor5&lt;/propiedad4&gt;
	 *        &lt;/propiedades&gt;
	 *     &lt;/param&gt;
	 *   &lt;/function&gt;  
	 *   &lt;function name='funcion1'&gt;
	 *   	 &lt;param name='param1'&gt;Cadena&lt;/param&gt;
	 *   	 &lt;param name='param2'&gt;&lt;![CDATA[Cadena con tags &lt; &gt;]]&gt;&lt;/param&gt;
	 *   	 &lt;param name='param3'&gt;&lt;donTagDeCabeza&gt;&amp;&lt;/donTagDeCabeza&gt;&lt;/param&gt;
	 *   &lt;/function&gt;
	 * &lt;/rpcCall&gt;
	 * </code></pre>
	 * 
	 * @param is InputStream con el contenido de las clases de cada función.
	 * @throws SAXException En caso de error en el parseo
	 */
	public void loadFromXML(InputStream is) throws SAXException {
		loadFromXML(new InputSource(is));
	}

	/**
	 * Carga la llamada desde un XML ya leido como caracteres (no se aplica el encoding declarado).
	 * 
	 * @param is Origen del XML.
	 * @throws SAXException En caso de error en el parseo
	 */
	public void loadFromXML(InputSource is) throws SAXException {
		// Se crea un nuevo RPCCallXMLLoader y se indica al parser que lo utilice.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades ni DTDs externos
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser does not recognise one of these features, setFeature throws a
			// SAXException subtype, and loading fails before anything is parsed.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			RPCCallXMLLoader loader = new RPCCallXMLLoader(this);
			// The lexical handler is needed for startCDATA/endCDATA to be called. Without it,
			// CDATA markers inside XML-type parameters would be lost from the captured value.
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", loader);
			// The loader writes straight into this object. Functions already present are kept and
			// new ones appended; the module is replaced only when the rpcCall tag carries the
			// attribute.
			saxParser.parse(is, loader);
		}
		catch (ParserConfigurationException e) {
			throw new SAXException(
					"RPCRegistry:loadFromXML(): Error en la configuración del parser: " + e.getMessage());
		}
		catch (IOException e2) {
			throw new SAXException(
					"RPCRegistry:loadFromXML(): Error de IO " + e2.getMessage());
		}
	}

	/**
	 * Clase que gestiona la carga de comandos de un XML para el SAX Parser.
	 * 
	 */
	private static class RPCCallXMLLoader extends DefaultHandler implements LexicalHandler {

		private Stack _tagStack;
		private RPCFunction _currFunction;
		private RPCParameter _currParam;
		private StringBuffer _chars;
		/**
		 * While true, nested markup is copied verbatim into _chars and is not pushed on _tagStack.
		 */
		private boolean _loadingXMLParam;
		/** Dentro de una sección CDATA de un parámetro XML */
		private boolean _inCDATA;

		private final RPCCall rpcCall;

		/**
		 * Crea un parser para gestionar la carga de comandos desde un XML.
		 */
		public RPCCallXMLLoader(RPCCall rpcCall) {
			super();
			this.rpcCall = rpcCall;
			_tagStack = new Stack();
			_loadingXMLParam = false;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ContentHandler#startDocument()
		 */
		public void startDocument() throws SAXException {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String,
		 *      java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
			String eName = sName; // element name
			if ("".equals(eName))
				eName = qName; // namespaceAware = false
			if (_loadingXMLParam) {
				/*
				 * Se está cargando el valor de un parámetro XML, se vuelcan las cadenas sin
				 * procesar en un StringBuffer
				 */
				if (_chars == null) {
					_chars = new StringBuffer();
				}
				_chars.append("<" + eName);
				// Componemos una vista textual de los atributos del tag, para insertarla en
				// stringbuffer
				for (int i = 0; i < attrs.getLength(); i++) {
					// Attributes are rebuilt with single quotes, escaping the values the parser
					// reports decoded.
					_chars.append(" " + attrs.getQName(i) + "='" + StringUtils.filterChars(attrs.getValue(i), new char[] {'&','<','\''}, new String[] {"&amp;","&lt;","&apos;"}) + "'");
				}
				_chars.append(">");

			}
			else {
				// El texto anterior a la etiqueta (espacios de indentación) no forma parte del valor
				_chars = null;
				// Se añade a la pila de Tags.
				_tagStack.push(eName);

				// Tag names are matched case-insensitively, so "RPCCALL" or "Param" are accepted
				// too.
				if (eName.equalsIgnoreCase(RPCConstants.RPCCALL)) {
					// Se ha leido la etiqueta "rpcCall".
					if (attrs != null && attrs.getValue(RPCConstants.RPCCALL_MODULE) != null) {
						// Se ha leido el atributo "module", se asigna al módulo el valor leido.
						rpcCall.module = attrs.getValue(RPCConstants.RPCCALL_MODULE);
					}

				}
				else if (eName.equalsIgnoreCase(RPCConstants.FUNCTION)) {
					// Se ha leido la etiqueta "function".
					if (rpcCall.functionsToCall == null) {
						rpcCall.functionsToCall = new ArrayList();
					}
					// Se crea la función que se va a especificar.
					_currFunction = new RPCFunction();
					if (attrs != null && attrs.getValue(RPCConstants.FUNCTION_NAME) != null) {
						// Se ha leido el atributo "name", le asignamos su valor.
						_currFunction.setName(attrs.getValue(RPCConstants.FUNCTION_NAME));
					}

				}
				else if (eName.equalsIgnoreCase(RPCConstants.PARAMETER)) {
					// Se ha leido la etiqueta "param", se trata de un parametro de la funcion
					_currParam = new RPCParameter();
					if (attrs != null) {
						// Se asigna el nombre del parámetro
						_currParam.setName(attrs.getValue(RPCConstants.PARAMETER_NAME));
						// Se obtiene el tipo de datos del parametro.
						_currParam.setDataType(attrs.getValue(RPCConstants.PARAMETER_TYPE));
						// Se comprueba si el tipo de dato es correcto.
						boolean btipoEncontrado = false;
						// The type is compared case-sensitively against DATATYPES. Any type not in
						// the list aborts the whole parse with a SAXException.
						for (int i = 0; i < RPCConstants.DATATYPES.length; i++) {
							if (RPCConstants.DATATYPES[i].equals(_currParam.getDataType())) {
								btipoEncontrado = true;
							}
						}
						if (!btipoEncontrado) {
							// El tipo de argumento indicado no se reconoce.
							throw new SAXException(
									"RPCCall:loadFromXML(): El tipo de argumento "
											+ _currParam.getDataType()
											+ " no esta soportado en una llamada RPC, solamente son validos los argumentos String, Double, Float, Integer, Long, Boolean y XML");
						}
						// The param tag itself was pushed above; only the tags inside an XML value
						// stay off the stack.
						_loadingXMLParam = _currParam.getDataTypeCode() == RPCConstants.DATATYPE_XML;
					}

				}
			}
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
		 */
		public void characters(char buf[], int offset, int len) throws SAXException {
			// SAX may split one text node across several calls, so text accumulates until an end
			// tag consumes it. Whitespace between tags also lands here.
			String s = new String(buf, offset, len);
			// Dentro de un parámetro XML el texto (ya decodificado) se vuelve a escapar, salvo en un CDATA
			if (_loadingXMLParam && !_inCDATA) {
				s = StringUtils.filterChars(s, new char[] {'&','<','>'}, new String[] {"&amp;","&lt;","&gt;"});
			}
			if (_chars == null) {
				_chars = new StringBuffer();
			}
			_chars.append(s);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String,
		 *      java.lang.String)
		 */
		public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
			String eName = sName; // element name
			if ("".equals(eName))
				eName = qName; // namespaceAware = false
			try {
				// Raw capture ends at the first closing param tag, whatever its nesting depth
				// inside the value.
				if (_loadingXMLParam && eName.equalsIgnoreCase(RPCConstants.PARAMETER)) {
					// Se está cargando un parámetro XML, y se encuentra el final del PARAM
					// suponemos
					// que se ha leído el XML completamente. Así pues, se pone _loadingXMLParam a
					// false
					_loadingXMLParam = false;
					// El valor capturado en _chars es el valor del XML capturado
					_currParam.setValue(_chars.toString());
					_chars = null;

				}
				else if (_loadingXMLParam) {
					// Se está cargando un parámetro XML, y aún no se ha encontrado el final del
					// PARAM.
					// Se supone que se está leyendo la información de un XML, se guarda la
					// información
					// de la etiqueta, sin procesar.
					if (_chars == null) {
						_chars = new StringBuffer();
					}

					_chars.append("</" + eName + ">");
					// The return skips the pop below, because tags copied in raw mode were never
					// pushed.
					return;

				}
				else if (_chars != null) {
					// Se está terminando un tag. Obtiene el contenido anterior, y lo almacena en
					// la función
					String previousTag = (String) _tagStack.peek();
					String sContent = _chars.toString();
					if (previousTag.equalsIgnoreCase(RPCConstants.PARAMETER)) {
						_currParam.setValue(sContent);
					}
					// Se reinicia el acumulador de datos leidos.
					_chars = null;
				}
			}
			catch (RPCException e) {
				throw new SAXException("RPCCall:endElement(): Error al establecer el valor del parametro " + e.toString());
			}
			// Elimina de la pila el último tag "abierto".
			_tagStack.pop();

			// A parameter joins its function when param closes, and a function joins the list when
			// it closes, so list order follows document order.
			if (eName.equalsIgnoreCase(RPCConstants.PARAMETER)) {
				// Se cerró una etiqueta de parámetro.
				_currFunction.putParameter(_currParam);

			}
			else if (eName.equalsIgnoreCase(RPCConstants.FUNCTION)) {
				// Se cerró una etiqueta de función.
				rpcCall.functionsToCall.add(_currFunction);

			}
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ContentHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#startCDATA()
		 */
		public void startCDATA() throws SAXException {
			/*
			 * Si se está cargando el valor de un parametro XML, se inserta una etiqueta de
			 * CDATA para conservarla en el valor del parámetro.
			 */
			if (_loadingXMLParam) {
				if (_chars == null) {
					_chars = new StringBuffer();
				}
				_chars.append("<![CDATA[");
				_inCDATA = true;
			}
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#endCDATA()
		 */
		public void endCDATA() throws SAXException {
			/*
			 * Si se está cargando el valor de un parametro XML, se inserta una etiqueta de fin
			 * de CDATA para conservarla en el valor del parámetro.
			 */
			if (_loadingXMLParam) {
				// _chars is non-null here because startCDATA created it in the same mode.
				_chars.append("]]>");
				_inCDATA = false;
			}

		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#comment(char[], int, int)
		 */
		public void comment(char[] ch, int start, int length) throws SAXException {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#startEntity(java.lang.String)
		 */
		public void startEntity(String name) throws SAXException {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#endEntity(java.lang.String)
		 */
		public void endEntity(String name) throws SAXException {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#endDTD()
		 */
		public void endDTD() throws SAXException {
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.xml.sax.ext.LexicalHandler#startDTD(java.lang.String, java.lang.String,
		 *      java.lang.String)
		 */
		public void startDTD(String name, String publicId, String systemId) throws SAXException {
		}
	}
	/**
	 * Genera el código javascript de esta llamada RPC.
	 * 
	 * @return Un String con el código javascript.
	 */
	public String getJavaScript() {
		StringBuffer jsCode = new StringBuffer();
		// The same derived name must be used in the addFunction lines below, since they refer to
		// this variable.
		String rpcCallVarName = "rpcCall" + StringUtils.capitalizeFirstLetter(module);

		jsCode.append("var " + rpcCallVarName + " = new RPC(");
		// A null module becomes the JavaScript literal null rather than a quoted string.
		jsCode.append(module != null ? "'" + module + "'" : "null");
		jsCode.append(");\r\n");

		if (functionsToCall != null) {
			Iterator it = functionsToCall.iterator();
			while (it.hasNext()) {
				RPCFunction rpcFunction = (RPCFunction) it.next();
				jsCode.append(rpcFunction.getJavaScript());
				jsCode
						.append(rpcCallVarName
								+ ".addFunction("
								+ "f"
								+ StringUtils.capitalizeFirstLetter(rpcFunction.getName())
								+ ");\r\n");
			}
		}
		return jsCode.toString();
	}

	/**
	 * Devuelve esta llamada como un nodo XML
	 * 
	 * @return El XMLnode
	 */
	XMLNode getXMLNode() {
		XMLNode xmlNode = new XMLNode(RPCConstants.RPCCALL);
		xmlNode.addAttribute(RPCConstants.RPCCALL_MODULE, module);
		if (functionsToCall != null) {
			Iterator it = functionsToCall.iterator();
			while (it.hasNext()) {
				RPCFunction rpcFunction = (RPCFunction) it.next();
				xmlNode.addSubNode(rpcFunction.getXMLNode());
			}
		}
		return xmlNode;
	}

	/**
	 * Efectua la conversion de esta llamada a un xml.
	 * 
	 * @return the xml
	 */
	public String toXML() {
		XMLNode r = getXMLNode();
		return r.toString();
	}

	/**
	 * Efectua la conversion de esta llamada a una cadena tipo "nombreParam1=valorParam1&
	 * nombreParam2=valorParam2......" lista para se enviada mediante un método post o get de http.
	 * 
	 * @return La cadena resultante
	 */
	public String toURLEncodedString() {
		StringBuffer r = new StringBuffer("");
		// A null module yields the text "module=null". Only the first function is encoded, and
		// only the parameter values are URL encoded (UTF-8).
		r.append("module=" + module);
		if (functionsToCall != null && (functionsToCall.size() >= 1)) {
			RPCFunction f = (RPCFunction) functionsToCall.get(0);
			r.append("&function=");
			r.append(f.getName());
			int i = 1;

			if (f.getParameters() != null) {
				Iterator it = f.getParameters().values().iterator();
				while (it.hasNext()) {
					Object value = it.next();

					// Parameters are numbered from 1 in the iteration order of
					// getParameters().values(), for example "&param1=a&param2=b".
					r.append("&param" + i + "=");
					r.append(URLEncoder.encode(String.valueOf(((RPCParameter) value).getValue()), StandardCharsets.UTF_8));

					i++;
				}
			}
		}
		return r.toString();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String r = "Llamada RPC:\r\n";
		if (module != null) {
			r += ("Modulo: " + module + "\r\n");
		}
		if (functionsToCall != null) {
			r += ("Funciones:\r\n");
			Iterator it = null;
			for (it = functionsToCall.iterator(); it.hasNext();) {
				r += (((RPCFunction) it.next()).toString() + "\r\n");
			}
			return r;
		}
		return r;
	}

}
