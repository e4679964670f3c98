package p01.exe.ejie.taglibs.xtags.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

public class XTag {

	public String xmlTagName = null;
	public String sourceTagID = null;
	public int sourceTagType = XTagConstants.TAG_VIRTUAL;
	public boolean isAttribute	= false;
	public boolean isCDATA		= false;
	public String check = null;
	
	public XTag parentXTag = null;
	public List childXTags = null;

	/**
	 * Both names get the placeholder, so a node built this way still passes the null-name check in
	 * addChildXTag.
	 */
	public XTag() {
		this("-sinNombre-", "-sinNombre-");
	}

	
	public XTag(String pXMLTagName, String pSourceTagID){
		xmlTagName = pXMLTagName;
		sourceTagID = pSourceTagID;
	}
	
	/**
	 * sourceTagID is taken from the XML name, so one string serves as both the element id and the
	 * XML tag name.
	 */
	public XTag(String pXMLTagName, int pSourceTagType, String pCheck){
		xmlTagName = pXMLTagName;
		sourceTagID = pXMLTagName;
		sourceTagType = pSourceTagType;
		check = pCheck;
	}
	
	public XTag(String pXMLTagName, String pSourceTagID, int pSourceTagType, String pCheck){
		this(pXMLTagName, pSourceTagID);
		sourceTagType = pSourceTagType;
		check = pCheck;
	}
	
	public XTag(String pXMLTagName, String pSourceTagID, int pSourceTagType, String pCheck, boolean pIsAttribute, boolean pIsCDATA){
		this(pXMLTagName, pSourceTagID, pSourceTagType, pCheck);
		isAttribute = pIsAttribute;
		if (!isAttribute) isCDATA = pIsCDATA;	// Un atributo XMl no puede ser CDATA
	}
	
	/**
	 * Añade una determinada etiqueta hija al árbol de etiquetas como hijo de esta.
	 * Existen ciertas reglas al añadir un hijo al árbol que se describen en el método.<br>
	 * 
	 * @see #addChildXTag(XTag)
	 * 
	 * @param pXMLTagName el nombre del XML a añadir
	 * @param pSourceTagID el id del objeto HTML
	 * @param pSourceTagType el tipo del objeto HTML
	 * @param pCheck el check opcional que se pondrá al objeto
	 * @param pIsAttribute si el xml correspondiente a este nodo es de tipo attribute
	 * @param pIsCDATA si el xml correspondiente a este nodo es de tipo CDATA
	 */
	public void addChildXTag(String pXMLTagName, String pSourceTagID, int pSourceTagType, String pCheck, boolean pIsAttribute, boolean pIsCDATA){
		// A null name or id returns silently: nothing is added and no error is raised.
		if (pXMLTagName==null || pSourceTagID==null){
			return;
		}
	
		addChildXTag(new XTag(pXMLTagName, pSourceTagID, pSourceTagType, pCheck, pIsAttribute, pIsCDATA));
	}
	
	/**
	 * Añade una determinada etiqueta hija al árbol de etiquetas como hijo de esta.
	 * Existen ciertas reglas al añadir un hijo al árbol que se describen en el método.<br><br>
	 * 
	 * - En caso que sea un grid (sourceTagType = 11), solo admitirá un XTag hijo. Una vez añadido
	 * el primero, no se añadirá ningún otro al árbol.
	 * <br>
	 * 
	 * @param pChildXTag la etiqueta hija a añadir
	 */
	public void addChildXTag(XTag pChildXTag){
		if (pChildXTag==null || pChildXTag.xmlTagName==null){
			return;
		}
		// The parent link is set before the grid checks below, so a child that a grid turns away
		// still has this node as its parentXTag.
		pChildXTag.parentXTag = this;	// Establecemos el padre del hijo
		
		// The first child always goes into the new list whatever this node's type. A grid (type
		// 11) therefore keeps its first child even if that child is not type 10, and the checks
		// below refuse every later child of a grid.
		if (childXTags==null) childXTags = new ArrayList();
		else{
			if (sourceTagType==XTagConstants.TAG_OBJECTLIST){
				if (!childXTags.isEmpty()) return;
				// Reached only when the list exists but is empty, because a grid that already has
				// a child has returned on the line above.
				if (pChildXTag.sourceTagType!=XTagConstants.TAG_OBJECT) return;
			}
		}
		
		childXTags.add(pChildXTag);
	}

	
	/**
	 * Obtiene todo el JavaScript que cubre la funcionalidad de los xTags, incluyendo la obtención del XML el
	 * limpiado de los controles y la validación del formulario (en caso de que la hubiere). Este JS incluye 
	 * todas las funciones necesarias para realizar todos los cálculos.<br><br>
	 *  
	 * @return el código JS que cubre la funcionalidad de los xTags
	 */
	public String getJavaScript(){
		// Each section emits top-level functions named get, clear and validate followed by the
		// derived name, so the three sections do not clash.
		StringBuffer out = new StringBuffer();

		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Generando JavaScript xTags de obtencion de XML a partir de HTML");
		out.append("\r\n" + "//__________________________________________________________\\" +"\r\n");
		out.append( _getXMLConversionJavaScript() );

		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Generando JavaScript xTags de limpiado de controles HTML");
		out.append("//__________________________________________________________\\" +"\r\n");
		out.append( _getClearControlsJavaScript() );

		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Generando JavaScript xTags de validacion de formularios");
		out.append("//__________________________________________________________\\" +"\r\n");
		out.append( _getFormValidationJavaScript() );
		
		return out.toString();
	}

	/** Recorre los hijos de un XTag; uno sin hijos (childXTags nulo) no da ninguno */
	private static Iterator _childIterator(List childXTags) {
		return (childXTags == null ? Collections.EMPTY_LIST : childXTags).iterator();
	}
	
    /**
	 * Obtiene todo el JS para generar la función de obtención del XML asociada a una cadena de XTags. El valor
	 * de retorno es un String que contiene todo el JS ya indicado.<br><br>
	 * 
	 * Postcondición: La función será llamada por el usuario para obtener los valores definidos por los XTags,
	 * y deverá pasarle el DIV padre de los controles.
	 * 
	 * @return la prepación del JS asociado a los XTags o un script de aviso de error si no se ha podido obtener el JS
	 */    
    private String _getXMLConversionJavaScript() {
		StringBuffer out = new StringBuffer();
		StringBuffer auxFuncs = new StringBuffer();
		
		String oXTagName = "oXTag" + StringUtils.capitalizeFirstLetter(this.xmlTagName);
		String currDivVar = StringUtils.capitalizeFirstLetter(this.xmlTagName);
		
		// Sin nombre XML no se puede generar el JS
		if (this.xmlTagName==null){
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}

		// Definimos las funciones que devuelven el XML, tanto esta,
		// como todos los hijos necesarios.
		
				
		out.append("function get" + currDivVar + "(div" + currDivVar + ") {" +"\r\n");
		// The generated local variable is named exactly xmlTagName. That name must be a valid
		// JavaScript identifier and must differ from the oXTag variable and the function name.
		out.append("\t" + "var " + oXTagName + " = new XTag(div" + currDivVar + ");" +"\r\n");
		out.append("\t" + "var " + xmlTagName + " = new XMLNode(\"" + xmlTagName + "\");" +"\r\n");
		out.append("\r\n");
		
		// Recorremos los hijos de este nodo y obtenemos el JS
		for (Iterator iterator = _childIterator(childXTags); iterator.hasNext();){
			XTag currChildXTag = (XTag)iterator.next();
			SysLog.log(SysLog.DEBUG, "p01", "xTags", "\tJavaScript para el miembro: " + currChildXTag.sourceTagID + ":" + currChildXTag.xmlTagName + ": " + currChildXTag.childXTags );
			
			// Entonces recogemos solo el nombre del XML.
			currDivVar = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			
			switch (currChildXTag.sourceTagType)
			{
			
			case XTagConstants.TAG_OBJECT:	// XML
				// En el caso xml, al padre le añadimos el nodo hijo cogido desde 
				// el div hijo de este padre. Obtenemos el hijo llamando
				// a la función del niño que se habrá implementado en los
				// casos posteriores al hijo.
				out.append("\t" + xmlTagName + ".addNode( get" + currDivVar + "(" + oXTagName + ".getElement(\"" + currChildXTag.sourceTagID + "\")) );" +"\r\n");
				
				// The child's get function and its helpers go into auxFuncs, which is written
				// after this function's closing brace. JavaScript hoists function declarations, so
				// the call above still works.
				auxFuncs.append( currChildXTag._getXMLConversionJavaScript() );
				break;
				
			case XTagConstants.TAG_OBJECTLIST:	// Grid de Ximdex

				// The recursion runs on the grid itself, so it generates the grid's own get
				// function. Through the grid's child it also generates the get function whose name
				// is passed to getNodeListFromDivs as a string. A grid with no children emits
				// nothing.
				if (currChildXTag.childXTags!=null)
				{
					// Como no habrá mas de un hijo directo para un Grid de Ximdex,
					// cogemos por tanto el único que hay
					XTag extendedChild = (XTag)currChildXTag.childXTags.get(0);
					
					// El XML generado está la función que lo genera, y por tanto, en los JS auxiliares.
					// Por tanto en esta función llamamos a la función que genera el XML
					// del grid. 
					out.append("\t" + xmlTagName + ".addNode( " +
							"getNodeListFromDivs(" + 	// Llamamos a la función que junta todos los nodos extendidos
							oXTagName + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + extendedChild.sourceTagID + "\")," + "\"" + currChildXTag.xmlTagName + "\",\"get" + StringUtils.capitalizeFirstLetter(extendedChild.xmlTagName) + "\") " +
							");" +
							"\r\n");
					
					// Ahora añadimos a las funciones auxiliares el XML que genera este hijo.
					auxFuncs.append( currChildXTag._getXMLConversionJavaScript() );
				}
				break;

			case XTagConstants.TAG_TEXT:
			case XTagConstants.TAG_TEXTAREA:
			case XTagConstants.TAG_HIDDEN:
			case XTagConstants.TAG_PASSWORD:
			case XTagConstants.TAG_DATE:
				if (currChildXTag.isAttribute){
					// Si es atributo, lo añadimos
					out.append("\t" + xmlTagName + ".addAttribute( new XMLAttribute(\"" + currChildXTag.xmlTagName + "\"," + oXTagName + ".getElement(\"" + currChildXTag.sourceTagID + "\")) );" +"\r\n");
				}else{
					// Si es una etiqueta nueva, la creamos
					String vaToReplaceStr = "";
					vaToReplaceStr = oXTagName + ".getElement(\"" + currChildXTag.sourceTagID + "\")";

					// Si la etiqueta XML coincide con la del padre, se le añade el texto al padre.
					// En caso contrario se crea el nuevo nodo
					if (currChildXTag.xmlTagName.equalsIgnoreCase(this.xmlTagName)) {
                        // En el caso de que se trate de un CDATA, se devuelve entre corchetes
                        if (currChildXTag.isCDATA) vaToReplaceStr = "\"<![CDATA[\" + " + vaToReplaceStr + " + \"]]>\"";
						
						out.append("\t" + xmlTagName + ".nodeText = " + vaToReplaceStr +";" +"\r\n");
					} else{
						// A child with a different name becomes its own node, and no CDATA
						// wrapping is applied here even when isCDATA is set.
						out.append("\t" + xmlTagName + ".addNode( new XMLNode(\"" + currChildXTag.xmlTagName + "\"," + vaToReplaceStr + ") );" +"\r\n");
					}
				}
				break;

			// Here sourceTagID is used directly as a page-level JavaScript object with getHTML(),
			// not looked up through the oXTag wrapper. It must be a valid identifier naming such
			// an object.
			case XTagConstants.TAG_EDITOR:	// textarea HTML
			    // En el caso de campos HTML textarea, necesitamos contenido CDATA para representar los
			    // posibles saltos de línea, y como mejor manera de representar el HTML... pues dentro
			    // de un CDATA. Por tanto escribrimos este nodo como un nodo CDATA.
				out.append("\t" + xmlTagName + ".addNode( " +
								"new XMLNode(\"" + currChildXTag.xmlTagName + "\",\"<![CDATA[\" + " + currChildXTag.sourceTagID + ".getHTML() + \"]]>\") " +
							");" +"\r\n");
				break;

			case XTagConstants.TAG_SELECT:	// select HTML
				// En el caso de tratarse de un combo, analizamos los hijos, ya que el id del select no representa el valor,
				// y por tanto debe ir localizado en la opción seleccionada del combo
				if (currChildXTag.isAttribute){
					// The wrapper variable name is built from the parent's XML name. It matches
					// oXTagName only while parentXTag is this node, which addChildXTag guarantees.
					String oTagVar = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);

					
					// En este caso, el combo debe generar un attributo XML,
					// por tanto se debe generar un xmlAttribute. Esto 
					// no lo hace bien si el select seleccionado es un link,
					// pero bueno... de momento lo dejamos así hasta decidir que hacer
					out.append("\tvar " + oTagVar + " = " + 
								"oXTag" + StringUtils.capitalizeFirstLetter(currChildXTag.parentXTag.xmlTagName) + 
								".getElement(\"" + currChildXTag.sourceTagID + "\");" +"\r\n");
					out.append("\tif (" + oTagVar + " != null) {" +"\r\n");
					out.append("\t\t" + "var value = " + oTagVar + "[\"codigo\"];" +"\r\n");
					
					// Si no se coloca un tagName se tendrá un valor por defecto, que en este caso es "cod"
					out.append("\t\t"+ xmlTagName + ".addAttribute( new XMLAttribute(\"" + 
														(currChildXTag.xmlTagName==null? "cod" : currChildXTag.xmlTagName) + 
														"\",value) );" +"\r\n");
					out.append("\t}" +"\r\n");
				}else{
					// Si es una etiqueta nueva, la creamos

					// Comprobamos la existencia ó no de tags key o selectText

					XTag keyTag = null;
					XTag selectTextTag = null;
					// The scan keeps the last child whose sourceTagID matches, ignoring case, and
					// skips children that have no sourceTagID.
					for(Iterator it = _childIterator(currChildXTag.childXTags); it.hasNext();){
						XTag currKeyXTag = (XTag)it.next();
						if (currKeyXTag.sourceTagID==null) continue;
						if (currKeyXTag.sourceTagID.equalsIgnoreCase("-key-"))
							keyTag = currKeyXTag;
						if (currKeyXTag.sourceTagID.equalsIgnoreCase("-selectText-")){
							selectTextTag = currKeyXTag;
						}
					}
					// Without -key- and -selectText- children the code alone becomes the node text.
					if (selectTextTag==null && keyTag==null){// No hay clave (-key-) ni valor seleccionado (-seletText-)
						out.append("\t" + xmlTagName + ".addNode( " +
								"get"+ StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "Combo(" +
								oXTagName + ") " +
								");" +"\r\n");

						String combo = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
						String moaCod = currChildXTag.xmlTagName + "Cod";
						String moaValue = currChildXTag.xmlTagName + "Value";

						auxFuncs.append("function get"+ StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)+"Combo(oXTag) {" +"\r\n");
	    				auxFuncs.append("\t"+ "var " + combo + " = oXTag.getElement(\"" + currChildXTag.sourceTagID + "\");" +"\r\n");
						auxFuncs.append("\t"+ "if (" + combo + " != null) {" +"\r\n");

						auxFuncs.append("\t\t"+ "var value = " + combo + "[\"codigo\"];" +"\r\n");

						auxFuncs.append("\t\t"+ "var " + currChildXTag.xmlTagName + " = new XMLNode(\"" + currChildXTag.xmlTagName + "\");" +"\r\n");
						auxFuncs.append("\t\t"+ currChildXTag.xmlTagName + ".nodeText = value;" +"\r\n");

						auxFuncs.append("\t}" +"\r\n");

						// JavaScript var is function-scoped, so when the control is missing this
						// return yields undefined rather than a node.
						auxFuncs.append("\treturn " + currChildXTag.xmlTagName + ";" +"\r\n");
						auxFuncs.append("}" +"\r\n");
					}else{	//(key y/o selectText)
						out.append("\t" + xmlTagName + ".addNode( " +
								"get"+StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)+"Combo(" +
								oXTagName + ") " +
								");" +"\r\n");

						String combo = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
						String moaCod = currChildXTag.xmlTagName + "Cod";
						String moaValue = currChildXTag.xmlTagName + "Value";

						auxFuncs.append("function get"+ StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName)+"Combo(oXTag) {" +"\r\n");
						auxFuncs.append("\t"+ "var " + combo + " = oXTag.getElement(\"" + currChildXTag.sourceTagID + "\");" +"\r\n");
						auxFuncs.append("\t"+ "if (" + combo + " != null) {" +"\r\n");

						// Posteriormente se obtendran los valores correspondiente
						auxFuncs.append("\t\t"+ "var "+moaCod+" = "+combo+"[\"codigo\"];" +"\r\n");
						// codigo feeds the key child (attribute or subnode), or the node text when
						// there is no key. descripcion feeds selectText. The description becomes
						// the node text only when a key has taken the code and selectText has the
						// same name as the select; otherwise it becomes an attribute or subnode,
						// so it never overwrites the code.
						auxFuncs.append("\t\t"+ "var "+moaValue+" = "+combo+"[\"descripcion\"];" +"\r\n");

						auxFuncs.append("\t\t"+ "var " + currChildXTag.xmlTagName + " = new XMLNode(\"" + currChildXTag.xmlTagName + "\");" +"\r\n");

						if (keyTag!=null){
							if (keyTag.isAttribute){
								auxFuncs.append("\t\t"+ currChildXTag.xmlTagName + ".addAttribute( new XMLAttribute(\"" + keyTag.xmlTagName + "\"," + moaCod + ") );" +"\r\n");
							}else{
								auxFuncs.append("\t\t"+ currChildXTag.xmlTagName + ".addNode( new XMLNode(\"" + keyTag.xmlTagName + "\"," + moaCod + ") );" +"\r\n");
							}
						}else{
							auxFuncs.append("\t\t"+ currChildXTag.xmlTagName + ".nodeText = " + moaCod + ";" +"\r\n");
						}
						// La etiqueta del seleccionado (selectText) llega como un xTag más
						if (selectTextTag!=null) {
							// Se puede tratar de un atributo o de un nodo
							if (selectTextTag.isAttribute){
								auxFuncs.append("\t\t" + currChildXTag.xmlTagName + ".addAttribute( new XMLAttribute(\"" + selectTextTag.xmlTagName + "\"," + moaValue + ") );" +"\r\n");
							}else if (keyTag!=null && selectTextTag.xmlTagName.equalsIgnoreCase(selectTextTag.parentXTag.xmlTagName))
								auxFuncs.append("\t\t" + currChildXTag.xmlTagName + ".nodeText = " + moaValue + ";" +"\r\n");
							else
								auxFuncs.append("\t\t" + currChildXTag.xmlTagName + ".addNode( new XMLNode(\"" + selectTextTag.xmlTagName + "\"," + moaValue + ") );" +"\r\n");
						}																										
						
						auxFuncs.append("\t}" +"\r\n");
						auxFuncs.append("\treturn " + currChildXTag.xmlTagName + ";" +"\r\n");
						auxFuncs.append("}" +"\r\n");
					}
				}
				break;

			case XTagConstants.TAG_CHECKLIST:	// checkList
				
				out.append("\t" + xmlTagName + ".addNode( " +
							"get"+ StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "CheckList(" +
							oXTagName + ") " +
							");" +"\r\n");
				
				String elemCheck = "-elem-";
				String valueCheck = "-value-";
				
				// The children -elem-, -value- and -text- must all be present, because their
				// fields are read unconditionally below.
				XTag valueTag = null;
				XTag elemTag = null;
				XTag textTag = null;
				
				for(Iterator it = currChildXTag.childXTags.iterator(); it.hasNext();){
					XTag currCheckXTag = (XTag)it.next();
					
					
					if (currCheckXTag.sourceTagID==null) continue;
					if (currCheckXTag.sourceTagID.equalsIgnoreCase(elemCheck)){
						// Encontrado el elem del checkList
						elemTag = currCheckXTag;
					}
					if (currCheckXTag.sourceTagID.equalsIgnoreCase(valueCheck)){
						// Obtenido el valor del checkList
						valueTag = currCheckXTag; 
					}
					if (currCheckXTag.sourceTagID.equalsIgnoreCase("-text-")){
						// Obtenido el texto del checkList
						textTag = currCheckXTag;
					}
					
				}
				
	    		auxFuncs.append("function get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "CheckList(oXTag) {" +"\r\n");
	    		auxFuncs.append("\t" + "var elements = new XMLNode(\"" + currChildXTag.xmlTagName + "\");" +"\r\n");
				// The checkboxes and their text fields are found by ids built from sourceTagID
				// plus a suffix. For example, "dias" gives "diasElement" and "diasElementTXT".
				auxFuncs.append("\t" + "var oChecks = oXTag.getElementTag(\"" + currChildXTag.sourceTagID + "Element\");" +"\r\n");
				auxFuncs.append("\t" + "var oTexts = oXTag.getElementTag(\"" + currChildXTag.sourceTagID + "ElementTXT\");" +"\r\n");

				// A single checkbox has no length, so it and its text field are each wrapped in a
				// one-element array. oChecks[i] is paired with oTexts[i] by index, so both lists
				// must have the same order and size.
				auxFuncs.append("\t" + "if (oChecks != null && !oChecks.length) {" +"\r\n");
				auxFuncs.append("\t\t" + "oChecks = new Array(oChecks);" +"\r\n");
				auxFuncs.append("\t\t" + "oTexts = new Array(oTexts);" +"\r\n");
				auxFuncs.append("\t" + "}" +"\r\n");
				
				auxFuncs.append("\t" + "if (oChecks != null && oChecks.length) {" +"\r\n");
				auxFuncs.append("\t\t" + "var currCheckXML;" +"\r\n");
				auxFuncs.append("\t\t" + "for (var i=0; i<oChecks.length; i++) {" +"\r\n");
				auxFuncs.append("\t\t\t" + "if (oChecks[i].checked) {" +"\r\n");
				
				auxFuncs.append("\t\t\t\t" + "currCheckXML = new XMLNode(\"" + elemTag.xmlTagName + "\");" +"\r\n");
				if (valueTag.isAttribute) 
				{
					auxFuncs.append("\t\t\t\t" + "currCheckXML.addAttribute( new XMLAttribute(\"" + valueTag.xmlTagName + "\",oChecks[i].value) );" +"\r\n");
				}
				else
				{
					auxFuncs.append("\t\t\t\t" + "currCheckXML.addNode( new XMLNode(\"" + valueTag.xmlTagName + "\",oChecks[i].value) );" +"\r\n");
				}		
				// Only checked boxes produce a node, and their text is added only when it is not
				// empty.
				auxFuncs.append("\t\t\t\t" + "if (oTexts[i].value != \"\")" + "\r\n");
				if (textTag.isAttribute) 
				{
					auxFuncs.append("\t\t\t\t\t" + "currCheckXML.addAttribute( new XMLAttribute(\"" + textTag.xmlTagName + "\",oTexts[i].value) );" +"\r\n");
				}
				else if (textTag.xmlTagName.equalsIgnoreCase(elemTag.xmlTagName))
				{
					auxFuncs.append("\t\t\t\t\t" + "currCheckXML.nodeText = oTexts[i].value;" +"\r\n");
				}
				else
				{
					// Si no es atributo y el nombre no es el mismo que el elem, se crea un nuevo nodo
					auxFuncs.append("\t\t\t\t\t" + "currCheckXML.addNode( new XMLNode(\"" + textTag.xmlTagName + "\",oTexts[i].value) );" +"\r\n");	
				}
				
				auxFuncs.append("\t\t\t\t" + "elements.addNode( currCheckXML )\r\n");
				
				auxFuncs.append("\t\t\t" + "}\r\n");
				auxFuncs.append("\t\t" + "}\r\n");
				auxFuncs.append("\t" + "}\r\n");
				auxFuncs.append("\t" + "return elements;\r\n");
				auxFuncs.append("}\r\n");
				
				break;
			}
						
		}
		
		// The return and closing brace follow all child statements. auxFuncs is appended after the
		// brace, so helper functions are never nested inside this one.
		out.append("\t" + "return " + xmlTagName + ";" +"\r\n");
		out.append( "}" + "\r\n");
		out.append("\r\n");
		out.append( auxFuncs.toString() );
		
		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", out.toString());
		
		return out.toString();
    }   
    	
	/**
	 * Obtiene todo el JS para generar la función de limpiado de los controles. El valor
	 * de retorno es un String que contiene todo el JS ya indicado.<br><br>
	 * 
	 * Postcondición: La función será llamada por el usuario para que limpie los controles definidos por los XTags,
	 * y deverá pasarle el DIV padre de los controles.
	 * 
	 * @return la prepación del JS de limpiado de controles asociado a los XTags o un script de aviso de error si no se ha podido obtener el JS
	 */
	private String _getClearControlsJavaScript() {
		StringBuffer out = new StringBuffer();
		StringBuffer auxFuncs = new StringBuffer();
		
		String oXTagName = "oXTag" + StringUtils.capitalizeFirstLetter(this.xmlTagName);
		String currDivVar = StringUtils.capitalizeFirstLetter(this.xmlTagName);
		
		// Sin nombre XML no se puede generar el JS
		if (this.xmlTagName==null){
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}

		// Definimos la función que limpiará los controles del DIV padre
		out.append("function clear" + currDivVar + "(div" + currDivVar + ") {" +"\r\n");
		out.append("\t" + "var " + oXTagName + " = new XTag(div" + currDivVar + ");" +"\r\n");
		
		// Recorremos los hijos de este nodo.
		for (Iterator iterator = _childIterator(childXTags); iterator.hasNext();){
			XTag currChildXTag = (XTag)iterator.next();
			
			// Entonces recogemos solo el nombre del XML.
			currDivVar = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			
			switch (currChildXTag.sourceTagType)
			{
			
			case XTagConstants.TAG_OBJECT: // XML
				// En el caso xml, llamamos a la función de limpiado del hijo
				// con el div hijo de este padre. Esa función se habrá
				// implementado en las funciones auxiliares.

				out.append("\t" + "clear" + currDivVar + "( " + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\") );" +"\r\n");
				
				auxFuncs.append( currChildXTag._getClearControlsJavaScript() );
				break;
			case XTagConstants.TAG_OBJECTLIST:	// Grid de Ximdex

				if (currChildXTag.childXTags!=null)
				{
					// Como no habrá mas de un hijo directo para un Grid de Ximdex,
					// cogemos por tanto el único que hay
					XTag extendedChild = (XTag)currChildXTag.childXTags.get(0);

					// The recursion here runs on the grid's child, not the grid. Only a clear
					// function for the repeated child is generated, and it is applied to every div
					// returned by getElementList.
					out.append("\t" + "div" + currDivVar + "List = " + oXTagName + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + extendedChild.sourceTagID + "\");" +"\r\n");
					out.append("\t" + "for(var it" + currDivVar + "=0; it" + currDivVar + " < div" + currDivVar + "List.length; it" + currDivVar + "++) " +"\r\n");
					out.append("\t\t" + "clear" + StringUtils.capitalizeFirstLetter(extendedChild.xmlTagName) + "(div" + currDivVar + "List[it" + currDivVar + "]);" +"\r\n");
					
					auxFuncs.append( extendedChild._getClearControlsJavaScript() );
				}
				break;

			case XTagConstants.TAG_TEXT:
			case XTagConstants.TAG_TEXTAREA:
			case XTagConstants.TAG_PASSWORD:
			case XTagConstants.TAG_DATE:
				out.append("\t" + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").value = '';" +"\r\n");
				
				break;

			case XTagConstants.TAG_EDITOR:	// textarea HTML
				out.append("\t" + currChildXTag.sourceTagID + ".setHTML('');" +"\r\n");
				break;

			case XTagConstants.TAG_SELECT:	// select HTML
				String hElement = currChildXTag.sourceTagID + "Options";
				// Setting selectedIndex to -1 clears a single select, and the loop below also
				// unselects every option in a multiple select. The options variable is named
				// sourceTagID plus "Options", so sourceTagID must be usable inside an identifier.
				out.append("\t" + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").selectedIndex = -1;" + "\r\n");
				out.append("\t" + "var " + hElement +" = " + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").options;" +"\r\n");
				out.append("\t" + "if(" + hElement +" != null) { " +"\r\n");
				out.append("\t\t" + "for(var opt=0; opt < " + hElement +".length; opt++) { " + "\r\n");
				out.append("\t\t\t" + hElement +"[opt].selected = false;" +"\r\n");
				out.append("\t\t}" + "\r\n");
				out.append("\t}" + "\r\n");
				break;

			case XTagConstants.TAG_CHECKLIST: 	// checkList
				// Each checkList repeats var oChecks in the same function. JavaScript allows
				// repeated var declarations, so several checkLists can share the name.
				out.append("\tvar oChecks = " + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "Element\");" +"\r\n");
				out.append("\t" + "if (oChecks != null && !oChecks.length) oChecks = new Array(oChecks);" +"\r\n");
				out.append("\t" + "if (oChecks != null && oChecks.length) {" +"\r\n");
				out.append("\t\t" + "for (var i=0; i<oChecks.length; i++) oChecks[i].checked = false;" +"\r\n");
				out.append("\t}" + "\r\n");
				
				break;
			}
						
		}
		
		out.append( "}" + "\r\n");
		out.append("\r\n");
		out.append( auxFuncs.toString() );
		
		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", out.toString());
		
		return out.toString();
	}
		
	
	/**
	 * Obtiene todo el JS para generar la función de validación del formulario. El valor
	 * de retorno es un String que contiene todo el JS ya indicado.<br><br>
	 * 
	 * Postcondición: La función será llamada por el usuario para validar los controles definidos por los XTags,
	 * y deverá pasarle el DIV padre de los controles.
	 * 
	 * @return la prepación del JS de validación asociado a los XTags o un script de aviso de error si no se ha podido obtener el JS
	 */
	private String _getFormValidationJavaScript() {
		StringBuffer out = new StringBuffer();
		StringBuffer auxFuncs = new StringBuffer();
		
		String oXTagName = "oXTag" + StringUtils.capitalizeFirstLetter(this.xmlTagName);
		String currDivVar = StringUtils.capitalizeFirstLetter(this.xmlTagName);
		
		// Sin nombre XML no se puede generar el JS
		if (this.xmlTagName==null){
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}

		// Definimos la función que validará los controles del DIV padre
		out.append("function validate" + currDivVar + "(div" + currDivVar + ") {" +"\r\n");
		out.append("\t" + "var valid = true;" +"\r\n");
		out.append("\t" + "var " + oXTagName + " = new XTag(div" + currDivVar + ");" +"\r\n");		
		out.append("\t" + "var oCtrl = null;" +"\r\n");
		out.append("\t" + "var oCtrlValue = null;" +"\r\n");
		
		// Recorremos los hijos de este nodo.
		for (Iterator iterator = _childIterator(childXTags); iterator.hasNext();){
			// Types 10 and 11 are always visited so their nested validate functions exist. Other
			// types are visited only when they carry a check string.
			XTag currChildXTag = (XTag)iterator.next();
			
			// Se eliminan del proceso de validación todas aquellas columnas que
			// no tengan cadena de chequeo
			if (currChildXTag.sourceTagType==XTagConstants.TAG_OBJECT			// XML
					|| currChildXTag.sourceTagType==XTagConstants.TAG_OBJECTLIST	// Grid de Ximdex
					|| currChildXTag.check!=null)
			{
				// Entonces recogemos solo el nombre del XML.
				currDivVar = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
				
				if (currChildXTag.sourceTagType==XTagConstants.TAG_OBJECT){
					// En el caso xml, llamamos a la función de validación del hijo
					// con el div hijo de este padre. Esa función se habrá
					// implementado en las funciones auxiliares.
					out.append("\t" + "valid = valid & validate" + currDivVar + "( " + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\") );" +"\r\n");
					
					auxFuncs.append( currChildXTag._getFormValidationJavaScript() );
				}else if (currChildXTag.sourceTagType==XTagConstants.TAG_OBJECTLIST){
					if (currChildXTag.childXTags!=null){
						// Como no habrá mas de un hijo directo para un Grid de Ximdex,
						// cogemos por tanto el único que hay
						XTag extendedChild = (XTag)currChildXTag.childXTags.get(0);

						out.append("\t" + "div" + currDivVar + "List = " + oXTagName + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + extendedChild.sourceTagID + "\");" +"\r\n");
						out.append("\t" + "for(var it" + currDivVar + "=0; it" + currDivVar + " < div" + currDivVar + "List.length; it" + currDivVar + "++) " +"\r\n");
						out.append("\t\t" + "valid = valid & validate" + StringUtils.capitalizeFirstLetter(extendedChild.xmlTagName) + "(div" + currDivVar + "List[it" + currDivVar + "]);" +"\r\n");
						
						auxFuncs.append( extendedChild._getFormValidationJavaScript() );
					}
				}else{
					// En caso de que se trate de un campo con verificación, creamos el código
					// de la validación.
					
					if (currChildXTag.check!=null){
						// Los chequeos vienen separados por ';'
						StringTokenizer st = new StringTokenizer(currChildXTag.check, ";");
						// StringTokenizer drops empty tokens, so "notNull;;email" yields two
						// entries. Only entries equal to notNull, ignoring case, produce code; the
						// rest are ignored.
						String[] checks = new String[st.countTokens()];
						
						for (int i=0; st.hasMoreTokens(); i++){
							checks[i] = st.nextToken();
						}
						
						out.append("\t" + "oCtrl = " + oXTagName + ".getElementTag(\"" + currChildXTag.sourceTagID + "\");" +"\r\n");
						out.append("\t" + "oCtrlValue = " + oXTagName + ".getElement(\"" + currChildXTag.sourceTagID + "\");" +"\r\n");
						for (int i=0; i<checks.length; i++){
							// In the generated code, the first failing notNull focuses its control
							// and returns at once, so later controls in the same function are not
							// checked. Sibling functions in the parent still run because of the &
							// above.
							if (checks[i].equalsIgnoreCase("notNull")){
								
								// En el caso de tener un select de objetos, el valor
								// a validar es el ["codigo"] del array
								out.append("\t" + "if ((oCtrlValue.constructor == String && oCtrlValue == '') || (oCtrlValue.constructor == Array && oCtrlValue[\"codigo\"] == '')) {valid = false; oCtrl.focus(); return valid;}" +"\r\n");
							}
						}
					}
				}
			}
		}
		
		out.append("\t" + "return valid;" +"\r\n");
		out.append( "}" + "\r\n");
		out.append("\r\n");
		out.append( auxFuncs.toString() );
		
		SysLog.logLine(SysLog.DEBUG, "p01", "xTags", out.toString());
		
		return out.toString();
	}
		
	
	/**
	 * Obtiene el path que describe el camino hacia el XTag indicado. Esta ruta es necesaria para 
	 * definir la raiz de un objeto HTML, ya que la función que creamos siempre es sobre una operación
	 * o lista de operaciones, y por tanto es necesario saber el camino hacia abajo en el árbol.<br><br>
	 * 
	 * @return el path hasta la raiz
	 */	
	public String getPath(){
		// Joins sourceTagIDs from the root down with '.'. For example, root "a", child "b" and
		// this node "c" give "a.b.c". A null id appears as "null".
		StringBuffer out = new StringBuffer();
		out.append(sourceTagID);
		
		for (XTag currXTag = parentXTag; currXTag!=null; currXTag = currXTag.parentXTag){
			out.insert(0, currXTag.sourceTagID + ".");
			
		}
		
		return out.toString(); 
	}

	
	/**
	 * Obtiene en formato texto el contenido de la estructura arbórica de este objeto. Bastante útil
	 * para imprimir en el log cuando estamos probando errores.<br><br>
	 *  
	 * @see #_printDebugInfo(XTag, int)
	 *  
	 * @return la estructura XML en formato String asociada a los XTags
	 */	
	public String toString(){
		return _printDebugInfo( this, 0 );
	}
	
	/**
	 * Obtiene en formato texto el contenido del XTag que se le pasa con el tabulado necesario
	 * que representa la estructura gráfica de todo el árbol.
	 * 
	 * @see #toString()
	 * 
	 * @param pRoot raiz del arbol alrededor del cual se obtendrá el mapa gráfico
	 * @param pDepth profundidad relativa (NO absoluta del arbol) de la ultima colocación
	 * @return A partir de la raiz del arbol, el mapa arborico con profunidad relativa al último punto
	 */	
	private static String _printDebugInfo(XTag pRoot, int pDepth){
		// Each level is indented one tab more than its parent. Depth is relative to the node
		// passed in, so toString on a subtree starts with no indent.
		if (pRoot==null) return "";
		
		StringBuffer out = new StringBuffer("");
		String tabulador = "";
		for (int i=0; i<pDepth; i++) tabulador += "\t";
		
		out.append(tabulador + "XMLTagName = " + pRoot.xmlTagName + "\r\n");
		out.append(tabulador + "SourceTagID = " + pRoot.sourceTagID + "\r\n");
		out.append(tabulador + "SourceTagType = " + pRoot.sourceTagType + "\r\n");
		out.append(tabulador + "Check = " + pRoot.check + "\r\n");
		out.append(tabulador + "isAttribute = " + pRoot.isAttribute + "\r\n");
		out.append(tabulador + "isCDATA = " + pRoot.isCDATA + "\r\n");
		out.append(tabulador + "________________________________________" + "\r\n");
		
		XTag currChild = null;
		if (pRoot.childXTags!=null){
			int deep = pDepth+1;
			for (Iterator iterator = pRoot.childXTags.iterator(); iterator.hasNext();){
				currChild = (XTag)iterator.next();
				out.append( _printDebugInfo( currChild, deep) );
			}
		}
		
		return out.toString(); 
	}

}
