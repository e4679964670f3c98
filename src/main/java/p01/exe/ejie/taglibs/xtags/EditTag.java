package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.TagLibsUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * <p> Etiqueta <b>xt:edit</b> que genera HTML.
 * Representa un editor HTML dentro de un iframe, con su barra de herramientas.
 *
 *
 * <p><b>Propiedades admitidas por la etiqueta</b>:</p>
 * <div class="prop">_text</div>
 * <div class="prop">_height</div>
 * <div class="prop">_width</div>
 * <div class="prop">_toolBarShowHideOption</div>
 */

public class EditTag extends BaseXTag
{
    private static String contenidosEJIE = XMLProperties.getProperty("p01","url/carpetaContenidos");
    private String _text = null;            // Texto del editor

    private String _width  = "400";         // Dimensiona la ventana del editor
    private String _height = "350";         //

    private String _editorObjectName = null;              // Nombre del objeto editor en la jsp;

    private boolean _toolBarShowHideOption = true;        // Indica si se muestra el enlace para ocultar/mostrar la barra de herramientas

    // iFrame Events
    private String _onFocus;
    private String _onLoad;
    private String _onActivate;
    private String _onDeActivate;
    private String _onBlur;

    /**
     *  Settea los valor por defecto de todas las variables
     */
    public void release()
    {
       _text = null;

       _width  = "400";                     // Dimensiona la ventana del editor
       _height = "350";                     //

       _editorObjectName = null;

       _toolBarShowHideOption = true;       // Indica si se muestra el enlace para ocultar/mostrar la barra de herramientas

       // iFrame Events
       _onFocus       = null;
       _onLoad        = null;
       _onActivate    = null;
       _onDeActivate  = null;
       _onBlur        = null;
    }

    /**
     * Método que genera el fragmento de HTML.
     */
    public int doStartTag() throws JspException
    {
          SysLog.logLine(SysLog.DEBUG,
                         "p01",
                         "xTags",
                         "Abriendo XTAG:Edit '" + super._fullPathName+ "'");

        // Si tenemos el valor _generateHTML == true....
        if (super._generateHTML) {
            _composeEditTag();
        }

        return TagSupport.SKIP_BODY;
    }

    /**
     *  Metodo para cerrar el tag correctamente
     */
    public int doEndTag() throws JspException
    {
          SysLog.logLine(SysLog.DEBUG,
                         "p01",
                         "xTags",
                         "Cerrando XTAG:Edit '" + super._fullPathName+ "'");

        XTag elemTagXentidad = new XTag(super._xmlElemName, getEditorObjectName(), Constants.TAG_EDITOR, super._check,false,true);
        if (super._generateJS) {
            super._registerChildTag(elemTagXentidad);
        }

        return EVAL_PAGE;
    }

    /**
     * Método que genera el fragmento de HTML.
     */
    public void _composeEditTag() throws JspTagException
    {
        try {
            // Validamos la propiedad name
            if (super._name == null || super._name.equals("")) {
                throw new JspTagException(EjieException.composeText("Propiedad Name no valida o null"));
            }

            pageContext.getRequest();
            JspWriter       out     = pageContext.getOut();

            out.println("<table width='100%' cellspacing='0' cellpadding='0'>");

            if ( _toolBarShowHideOption )
            {
                // Pintamos el toggle button para ocultar/mostrar la barra de herramientas
                out.println("<tr><td align='right'>");
                out.println("<script>");
                out.println("var " + getEditorObjectName() + "ToolBar" + "Visibility = true;");
                    out.println("function toggleEdit() {");
                    out.println("if (" + getEditorObjectName() + "ToolBar" + "Visibility) {");
                       out.println( getEditorObjectName() + "ToolBar" + ".style.display='none';");
                       out.println( getEditorObjectName() + "ToolBar" + "Visibility = false;");
                       out.println("window.event.srcElement.innerHTML = '[Edit]';");
                    out.println("} else {");
                       out.println( getEditorObjectName() + "ToolBar" + ".style.display='';");
                       out.println( getEditorObjectName() + "ToolBar" + "Visibility = true;");
                       out.println("window.event.srcElement.innerHTML = '[No Edit]';");
                    out.println("}");
                out.println("}");
                out.println("</script>");
                out.println("<a name='#" + getEditorObjectName() + "ToolBar" + "' " +
                            "href='#" + getEditorObjectName() + "ToolBar" + "' " +
                            "onClick='JavaScript:toggleEdit()'>[No Edit]</a>");
                out.println("</td></tr>");
            }

            // Pintamos la barra de herramientas
            out.println("<tr id='" + getEditorObjectName() + "ToolBar" + "'><td>");
            out.println(_getToolBar());
            out.println("</td></tr>");

            // Pintamos el iframe del editor
            out.println("<tr><td>");
            out.println("<iframe name='" + super._fullPathName + "' width='" + _width + "' height='" + _height + "' ");
            if ( _onFocus!=null )
                out.println("onFocus=\""+_onFocus+"\" ");
            if ( _onLoad!=null )
                out.println("onLoad=\""+_onLoad+"\" ");
            if ( _onActivate!=null )
                out.println("onActivate=\""+_onActivate+"\" ");
            if ( _onDeActivate!=null )
                out.println("onDeActivate=\""+_onDeActivate+"\" ");
            if ( _onBlur!=null )
                out.println("onBlur=\""+_onBlur+"\" ");
            out.println("style='width: 100%; text-align: center;'>");
            out.println("</iframe>");
            out.println("</td></tr>");

            out.println("</table>");
            out.println("<script>");
            out.println("   window.focus();");
            out.println("   var " + getEditorObjectName() + " = new Editor(" + super._fullPathName + ");" );
            out.println("   " + getEditorObjectName() + ".setHTML('" + ( _text==null? "" : _escapeJavaScriptString(_text) ) + "');");
            out.println("</script>");

        }
        catch (IOException e) {
            throw new JspTagException(EjieException.composeText(e.getMessage()));
        }
    }

    /**
     *  Prepara un texto para incluirlo dentro de un literal JavaScript entre comillas simples
     *
     * @param  value  Texto original
     * @return        Texto con los caracteres especiales escapados
     */
    private static String _escapeJavaScriptString(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"':  sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     *  Genera la barra de herramientas del editor
     *
     * @return    La barra de herramientas en HTML
     */
    private String _getToolBar()
    {
        StringBuffer sbToolBarCode = new StringBuffer("");

        sbToolBarCode.append("<style>  \r\n");
        sbToolBarCode.append("select.htmlEditSelect {font:8pt verdana,arial,sans-serif;background:#EEEEFF}   \r\n");
        sbToolBarCode.append(".htmlEditToolbar {margin-bottom:3pt;height:28;overflow:hidden;background:lightgrey;border:1px black solid}  \r\n");
        sbToolBarCode.append(".htmlEditHeading {color:navy;background:lightgrey}  \r\n");
        sbToolBarCode.append("</style>  \r\n");
        sbToolBarCode.append("<table class='htmlEditToolbar' cellspacing='2' cellpadding='0' style='padding-top: 1pt;margin-bottom: 2pt'>  \r\n");
        sbToolBarCode.append("<tr><td valign='middle' nowrap='true'>  \r\n");
        sbToolBarCode.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('formatBlock',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
        sbToolBarCode.append("<option class='htmlEditHeading' selected='true'>Párrafo</option>   \r\n");
        sbToolBarCode.append("<option value='<P>'>Normal &lt;P&gt;</option>                      \r\n");
        sbToolBarCode.append("<option value='<H1>'>Heading 1 &lt;H1&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<H2>'>Heading 2 &lt;H2&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<H3>'>Heading 3 &lt;H3&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<H4>'>Heading 4 &lt;H4&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<H5>'>Heading 5 &lt;H5&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<H6>'>Heading 6 &lt;H6&gt;</option>  \r\n");
        sbToolBarCode.append("<option value='<PRE>'>Pre &lt;PRE&gt;</option>      \r\n");
        sbToolBarCode.append("<option value='removeFormat' style='color: darkred'>-Eliminar Formato-</option>  \r\n");
        sbToolBarCode.append("</select>  \r\n");
        sbToolBarCode.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('fontname',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
        sbToolBarCode.append("<option class='htmlEditHeading' selected='true'>Font</option>      \r\n");
        sbToolBarCode.append("<option value='arial,geneva,sans-serif'>Arial</option>             \r\n");
        sbToolBarCode.append("<option value='verdana,arial,geneva,sans-serif'>Verdana</option>   \r\n");
        sbToolBarCode.append("<option value='times,serif'>Times</option>                         \r\n");
        sbToolBarCode.append("<option value='courier,monospace'>Courier</option>                 \r\n");
        sbToolBarCode.append("</select>  \r\n");
        sbToolBarCode.append("<select class='htmlEditSelect' onchange=\"" + getEditorObjectName() + ".format('fontSize',this[this.selectedIndex].value);this.selectedIndex=0\">  \r\n");
        sbToolBarCode.append("<option class='htmlEditHeading' selected='true'>Size</option>  \r\n");
        sbToolBarCode.append("<option value='1'>1</option>  \r\n");
        sbToolBarCode.append("<option value='2'>2</option>  \r\n");
        sbToolBarCode.append("<option value='3'>3</option>  \r\n");
        sbToolBarCode.append("<option value='4'>4</option>  \r\n");
        sbToolBarCode.append("<option value='5'>5</option>  \r\n");
        sbToolBarCode.append("<option value='6'>6</option>  \r\n");
        sbToolBarCode.append("<option value='7'>7</option>  \r\n");
        sbToolBarCode.append("</select>  \r\n");
        sbToolBarCode.append("<select class='htmlEditSelect'  onchange=\"" + getEditorObjectName() + ".format('forecolor',this[this.selectedIndex].style.color);this.selectedIndex=0\">  \r\n");
        sbToolBarCode.append("<option class='htmlEditHeading' selected='true'>Color</option>                 \r\n");
        sbToolBarCode.append("<option style='background-color:black;color:black'>Black</option>              \r\n");
        sbToolBarCode.append("<option style='background-color:Gray;color:Gray'>Gray</option>                 \r\n");
        sbToolBarCode.append("<option style='background-color:DarkRed;color:DarkRed'>Dark Red</option>       \r\n");
        sbToolBarCode.append("<option style='background-color:navy;color;navy'>Navy</option>                 \r\n");
        sbToolBarCode.append("<option style='background-color:darkgreen;color:darkgreen'>Dark Green</option> \r\n");
        sbToolBarCode.append("</select>  \r\n");
        sbToolBarCode.append("</td></tr>  \r\n");
        sbToolBarCode.append("<tr><td valign='middle' nowrap='true'>   \r\n");
        sbToolBarCode.append("<script>  \r\n");
        sbToolBarCode.append("function getToolbar() {                                                                                                                                                                                                                                    \r\n");
        sbToolBarCode.append("// var buttons = new Array(24,23,23,4,23,23,23,4,23,23,23,23,4,23,23,4,23);                                                                                                                                                                            \r\n");
        sbToolBarCode.append("// var action = new Array('bold','italic','underline','','justifyleft','justifycenter','justifyright','','insertorderedlist','insertunorderedlist','outdent','indent','','createLink','insertImage','','setMode');                                     \r\n");
        sbToolBarCode.append("// var tooltip = new Array('Bold Text','Italic Text','Underline Text','','Left Justify','Center Justify','Right Justify','','Ordered List','Unordered List','Remove Indent','Indent','','Create Hyperlink','Insert Image','','Edit Source');           \r\n");
        sbToolBarCode.append("var buttons = new Array(24,23,23,4,23,23,23,4,23,23,23,23,4,23);                                                                                                                                                                                       \r\n");
        sbToolBarCode.append("var action = new Array('bold','italic','underline','','justifyleft','justifycenter','justifyright','','insertorderedlist','insertunorderedlist','outdent','indent','','createLink');                                                                   \r\n");
        sbToolBarCode.append("var tooltip = new Array('Bold Text','Italic Text','Underline Text','','Left Justify','Center Justify','Right Justify','','Ordered List','Unordered List','Remove Indent','Indent','','Create Hyperlink');                                              \r\n");
        sbToolBarCode.append("var left = 0;      \r\n");
        sbToolBarCode.append("var width = 0;     \r\n");
        sbToolBarCode.append("var s = '';        \r\n");

        sbToolBarCode.append("for (var i=0;i<buttons.length;i++) {     \r\n");
        sbToolBarCode.append("width += buttons[i];                 \r\n");
        sbToolBarCode.append("s += \"<span style='position:relative;height:26;width: \" + buttons[i] + \"'>\";           \r\n");
        sbToolBarCode.append("s +=       \"<span style='position:absolute;margin:0px;padding:0;height:26;top:0;left:0;width:\" + (buttons[i]) + \";clip:rect(0 \" + buttons[i] + \" 25 \" + 0 + \");overflow:hidden'>\";             \r\n");
        sbToolBarCode.append("s += 	\"<img border='0' src='" + contenidosEJIE +"/images/p01HTMLEditorToolbar.gif' style='position:absolute;top:0;left:-\" + left + \"' width='317' height='99'\";                                                \r\n");

        sbToolBarCode.append("if (buttons[i] != 4) {         \r\n");
        sbToolBarCode.append("switch (action[i]) {       \r\n");
        sbToolBarCode.append("case 'createLink':     \r\n");
        sbToolBarCode.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\" \";          \r\n");
        sbToolBarCode.append("s += \" onclick=\\\"" + getEditorObjectName() + ".createLink();this.style.top=0\\\"   \";            \r\n");
        sbToolBarCode.append("s += \" title='\" + tooltip[i] + \"'\";                                            \r\n");
        sbToolBarCode.append("case 'insertImage':                                                                    \r\n");
        sbToolBarCode.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\"     \";          \r\n");
        sbToolBarCode.append("s += \" onclick=\\\"" + getEditorObjectName() + ".format('insertImage',null,true);this.style.top=0\\\" \";   \r\n");
        sbToolBarCode.append("s += \" title='\" + tooltip[i] + \"'\";                                                \r\n");
        sbToolBarCode.append("case 'setMode':                                                                            \r\n");
        sbToolBarCode.append("s += \" onmouseover=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=-25; else this.style.top=-49;\\\"    \";    \r\n");
        sbToolBarCode.append("s += \" onmouseout=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=0; else this.style.top=-73;\\\"       \";       \r\n");
        sbToolBarCode.append("s += \" onclick=\\\"if (" + getEditorObjectName() + ".editMode) this.style.top=-49; else this.style.top=0; oEditorHTML.setEditMode(!oEditorHTML.editMode);\\\"      \";       \r\n");
        sbToolBarCode.append("s += \" title='\" + tooltip[i] + \"'\";                                             \r\n");
        sbToolBarCode.append("default:                                                                                   \r\n");
        sbToolBarCode.append("s += \" onmouseover=\\\"this.style.top=-25\\\" onmouseout=\\\"this.style.top=0\\\"     \";              \r\n");
        sbToolBarCode.append("s += \" onclick=\\\"" + getEditorObjectName() + ".format('\" + action[i] + \"');this.style.top=0\\\"         \";     \r\n");
        sbToolBarCode.append("s += \" title='\" + tooltip[i] + \"'\";                                                \r\n");
        sbToolBarCode.append("}                          \r\n");
        sbToolBarCode.append("}                              \r\n");
        sbToolBarCode.append("s +=       \">\";              \r\n");
        sbToolBarCode.append("s +=       \"</span>\";        \r\n");
        sbToolBarCode.append("s +=   \"</span>\";            \r\n");

        sbToolBarCode.append("left += buttons[i];            \r\n");
        sbToolBarCode.append("}                                  \r\n");
        sbToolBarCode.append("// Devolver la barra de herramientas entre divs        \r\n");
        sbToolBarCode.append("return \"<div class='htmlEditToolbar' style='width: \" + (width+3) + \"' onselectstart='return false' ondragstart='return false'>\" + s + \"</div>\";        \r\n");
        sbToolBarCode.append("}                                      \r\n");
        sbToolBarCode.append("document.write( getToolbar() );        \r\n");
        sbToolBarCode.append("</script>                                   \r\n");
        sbToolBarCode.append("</td></tr>                                       \r\n");
        sbToolBarCode.append("</table>                                         \r\n");

        return sbToolBarCode.toString();
    }

   /**
    *  Asigna el nombre del EDITOR
    *
    * @param  editorObjectName  nuevo nombre del editor
    */
   public void setEditorObjectName(String editorObjectName) {
       this._editorObjectName = editorObjectName;
   }

   /**
    *  Obtiene el nombre del editor
    *
    * @return   Nombre del editor
    */
   public String getEditorObjectName() {
       if (_editorObjectName==null)
           return "oEditor" + super._fullPathName;
       else
           return _editorObjectName;
   }

   /**
    *  Asigna el valor inicial que habrá en el campo Edit
    *
    * @param  text  nuevo valor del campo
    */
   public void setText(String text){
       _text=text;
   }

   /**
    *  Obtiene el valor actual que habra en el campo EDIT
    *
    * @return    Valor actual del campo
    */
   public String getText(){
       return _text;
   }

   /**
    *  Asigna el ancho del campo
    *
    * @param  width  Ancho
    */
   public void setWidth(String width){
       _width=width;
   }

   /**
    *  Obtiene el ancho actual del campo
    *
    * @return    Ancho del campo
    */
   public String getWidth(){
       return _width;
   }

   /**
    *  Asigna el alto del campo EDIT
    *
    * @param  height        Nuevo alto del campo
    */
   public void setHeight(String height){
       _height=height;
   }

   /**
    *  Obtiene el alto actual del campo EDIT
    *
    * @return   Alto actual del campo
    */
   public String getHeight(){
       return _height;
   }


   /**
    *  Indica si hay que mostrar el enlace para ocultar/mostrar la barra de herramientas
    *
    * @param  toolBarShowHideOption  The new toolBarShowHideOption value
    */
   public void setToolBarShowHideOption(boolean toolBarShowHideOption) {
       this._toolBarShowHideOption = toolBarShowHideOption;
   }

   /**
    *  Indica si hemos especificado el la opcion de mostrar/no mostrar toolbar
    *
    * @return   The toolBarShowHideOption value
    */
   public boolean getToolBarShowHideOption() {
       return _toolBarShowHideOption;
   }

   

    /**
     *  Sets the onFocus attribute of the EditTag object
     *
     * @param  onFocus  The new onFocus value
     */
    public void setOnFocus(String onFocus) {
        this._onFocus = TagLibsUtils.fixQuotations(onFocus);
    }

    /**
     *  Gets the onFocus attribute of the EditTag object
     *
     * @return    The onFocus value
     */
    public String getOnFocus() {
        return this._onFocus;
    }

    /**
     *  Sets the onLoad attribute of the EditTag object
     *
     * @param  onLoad  The new onLoad value
     */
    public void setOnLoad(String onLoad) {
        this._onLoad = TagLibsUtils.fixQuotations(onLoad);
    }

    /**
     *  Gets the onLoad attribute of the EditTag object
     *
     * @return    The onLoad value
     */
    public String getOnLoad() {
        return this._onLoad;
    }

    /**
     *  Sets the onActivate attribute of the EditTag object
     *
     * @param  onActivate  The new onActivate value
     */
    public void setOnActivate(String onActivate) {
        this._onActivate = TagLibsUtils.fixQuotations(onActivate);
    }

    /**
     *  Gets the onActivate attribute of the EditTag object
     *
     * @return    The onActivate value
     */
    public String getOnActivate() {
        return this._onActivate;
    }

    /**
     *  Sets the onDeActivate attribute of the EditTag object
     *
     * @param  onDeActivate  The new onDeActivate value
     */
    public void setOnDeActivate(String onDeActivate) {
        this._onDeActivate = TagLibsUtils.fixQuotations(onDeActivate);
    }

    /**
     *  Gets the onDeActivate attribute of the EditTag object
     *
     * @return    The onDeActivate value
     */
    public String getOnDeActivate() {
        return this._onDeActivate;
    }

    /**
     *  Sets the onBlur attribute of the EditTag object
     *
     * @param  onBlur  The new onBlur value
     */
    public void setOnBlur(String onBlur) {
        this._onBlur = TagLibsUtils.fixQuotations(onBlur);
    }

    /**
     *  Gets the onBlur attribute of the EditTag object
     *
     * @return    The onBlur value
     */
    public String getOnBlur() {
        return this._onBlur;
    }

}
