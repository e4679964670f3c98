package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

/**
 * Object es una etiqueta que forma parte de los XTAG.
 * Esta etiqueta se utiliza para marcar objetos.
 * Un "objeto" es cualquier agrupacion logica de datos que se quiera representar como cajas de texto y etiquetas para
 * mostrar informacion al usuario de la aplicacion web.
 * En cuanto al HTML, este viene dado por un DIV que incluye el contenido de la etiqueta; el id del DIV es el
 * pathName completo.
 * El Object raiz genera las funciones JavaScript de la estructura al cerrarse.
 */
public class ObjectTag extends BaseXTag
{
    //==========================================================================
    //===  CONSTRUCTOR  ========================================================
    //==========================================================================

    public ObjectTag()
    {
        // Type code 10. The XTag created in doStartTag gets the same code.
        super._tagType = Constants.TAG_OBJECT;
    }



    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    /** libera los recursos usados por el tag */
    public void release()
    {
        super.release();
    }

    /**
     * invocado cuando se abre la etiqueta <object>.
     * Se crea el XTag del objeto, se añade como hijo del XTag en curso (si lo hay) y se devuelve el control para
     * que se procese el contenido entre las etiquetas Object
     * @return Tag.EVAL_BODY_BUFFERED
     */
    public int doStartTag() throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Abriendo XTAG:Object '" + super._fullPathName + "'");

        // Same stack scheme as ObjectListTag. The page-scope attribute XTAG_CURROBJECT holds the
        // innermost open XTag: the start tag pushes and the end tag pops through parentXTag.
        if (super._generateJS)
        {
            // Creamos el XTags
            XTag
                tag = new XTag(super._xmlElemName, super._fullPathName, Constants.TAG_OBJECT, super._check, false, false);

            // Lo añadimos como hijo del tag en curso
            XTag
                currentXTag =
                    (XTag)super.pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", 1);

            // With no current XTag, this Object starts a new tree and becomes its root. Nested
            // Objects and lists attach to the enclosing one.
            if (currentXTag != null) currentXTag.addChildXTag(tag);

            // Lo marcamos como la etiqueta en curso
            super.pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", tag, 1);
        }
                
        if (super._generateHTML)
        {
            // Escribimos el nombre en un DIV, para poderlo ocultar/mostrar desde JavaScript
            ResponseUtils.write(super.pageContext, "<div id=\"" + _escapeHtml(super._fullPathName) + "\">\r\n");
        }
        
        return EVAL_BODY_BUFFERED;
    }

    private static String _escapeHtml(String val)
    {
        if (val == null) return null;
        StringBuffer
            sb = new StringBuffer(val.length());
        for (int i = 0; i < val.length(); i++)
        {
            char c = val.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The body is evaluated only once. Its buffered content is written out in doEndTag.
     */
    public int doAfterBody() throws JspException
    {
        return SKIP_BODY;
    }
    
    /**
     * invocado cuando se cierra la etiqueta </object>.
     * Si es el Object raiz se genera su código JavaScript; si no, se restaura el padre como XTag en curso.
     * @return Tag.EVAL_PAGE
     */
    public int doEndTag() throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Cerrando XTAG:Object '" + super._fullPathName + "'");
        try
        {
            // Content goes out before the closing DIV so it ends up inside the DIV.
            super.bodyContent.writeOut(super.pageContext.getOut());
        }
        catch (IOException ex)
        {
            throw new JspTagException(EjieException.composeText(ex.toString()));
        }
        
        if (super._generateHTML)
        {
            // Cerramos el DIV, para poderlo ocultar/mostrar desde JavaScript
            ResponseUtils.write(super.pageContext, "</div>\r\n");
        }
        
        if (super._generateJS)
        {
            // Rescatamos el XTag de esta etiqueta.
            XTag
                currentXTag =
                    (XTag)super.pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", 1);

            try
            {
                // Only the root emits script, so the tree's JavaScript is written once, after the
                // closing DIV and thus below all markup of the tree.
                if (currentXTag.parentXTag == null) // cuando es null, es que estamos en el tag Object raiz
                {
                    StringBuffer
                        buff = new StringBuffer();
                    String
                        baseCapitalName = StringUtils.capitalizeFirstLetter(super._xmlElemName);
                        
                    // Ciertas funciones a nivel de elementos <object>
                    buff.append("<script language='JavaScript'>\r\n");

                    buff.append(currentXTag.getJavaScript() + "\r\n");
                    // Wrapper function names come from _xmlElemName, while the element passed to
                    // gE is the root DIV, whose id is the full path name.
                    buff.append("function get" + baseCapitalName + "XML() {\r\n");
                    buff.append("\treturn get" + baseCapitalName + "(gE('" + super._fullPathName + "'));\r\n");
                    buff.append("}\r\n");
                    buff.append("function clear" + baseCapitalName + "Controls() {\r\n");                        
                    buff.append("\tclear" + baseCapitalName + "(gE('" + super._fullPathName + "'));\r\n");
                    buff.append("}\r\n");

                    buff.append("</script>\r\n");
                    
                    // The whole generated script is also logged at level 40.
                    SysLog.logLine(SysLog.DEBUG, "p01", "xTags", buff.toString());
                    // After writing, the attribute is removed. A later root Object on the same
                    // page then starts its own tree instead of nesting in this one.
                    ResponseUtils.write(super.pageContext, buff.toString());
                    
                    // Eliminamos el XTag de esta etiqueta.
                    super.pageContext.removeAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", 1);
                }
                else
                // Ahora hay que colocar el parent
                {                
                    // For a non-root Object, the parent becomes current again so following
                    // siblings attach to it.
                    super.pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", currentXTag.parentXTag, 1);
                }
            }
            catch (NullPointerException e)
            {
                // Reached when no current XTag was found at close time.
                throw new JspTagException(EjieException.composeText("Error al cerrar el tag ObjectTag, comprueba el codigo fuente: " + e.toString()));
            }
            catch (ClassCastException e)
            {
                throw new JspTagException(EjieException.composeText("Error al cerrar el tag ObjectTag, comprueba el codigo fuente: " + e.toString()));
            }
        }

        return EVAL_PAGE;
    }
}
