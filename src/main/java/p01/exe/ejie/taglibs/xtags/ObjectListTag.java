package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.util.SysLog;

/**
 * ObjectList es una etiqueta que forma parte de los XTAG.
 * Esta etiqueta se utiliza para marcar listas de objetos.
 * Un "objeto" es cualquier agrupacion logica de datos que se quiera representar como cajas de texto y etiquetas para
 * mostrar informacion al usuario de la aplicacion web.
 * Esta etiqueta debe ser hija de un {@link ObjectTag}.
 */
public class ObjectListTag extends BaseXTag
{
    //==========================================================================
    //===  CONSTRUCTOR  ========================================================
    //==========================================================================

    public ObjectListTag()
    {
        // Type code 11. The XTag built in doStartTag gets the same code, so keep the two in step.
        super._tagType = Constants.TAG_OBJECTLIST;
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
     * invocado cuando se abre la etiqueta.
     * Se crea el XTag de la lista, se añade como hijo del XTag en curso y se devuelve el control para que se procese
     * el contenido entre las etiquetas ObjectList
     * @return Tag.EVAL_BODY_BUFFERED
     */
    public int doStartTag() throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Abriendo XTAG:ObjectList '" + super._fullPathName + "'");

        // When JS generation is on, the page-scope attribute XTAG_CURROBJECT works as the top of a
        // stack (scope 1 is PageContext.PAGE_SCOPE). This start tag makes the new list XTag
        // current, and doEndTag puts its parent back.
        if (super._generateJS)
        {
            // Creamos el XTags
            XTag
                tag = new XTag(super._xmlElemName, super._fullPathName, Constants.TAG_OBJECTLIST, super._check, false, false);

            // Lo añadimos como hijo del tag en curso (null en caso de ser el primero, esto no debe suceder en el ObjectList)
            XTag
                currentXTag =
                    (XTag)super.pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", 1);
            // A list cannot start a tree. With no current XTag, meaning no enclosing Object, the
            // page fails here instead of building a list with no owner.
            if (currentXTag == null)
                throw new JspTagException(EjieException.composeText("Un tag ObjectList debe ser hijo de un ObjectTag"));
            else
                if (currentXTag != null) currentXTag.addChildXTag(tag);

            // Lo marcamos como la etiqueta en curso
            super.pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", tag, 1);
        }
        
        if (super._generateHTML)
        {
            // Escribimos el nombre en un DIV, para poderlo ocultar/mostrar desde JavaScript
            ResponseUtils.write(super.pageContext, "<div id=\"" + _escapeHtml(super._fullPathName) + "\">");
        }
        
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Escapes the five HTML special characters so the path cannot end the double-quoted id
     * attribute or open a tag. For example, a<b becomes a&lt;b. Null stays null, and string
     * concatenation then writes the text "null".
     */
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
     * invocado cuando se cierra la etiqueta.
     * Se vuelca el contenido y se restaura como XTag en curso el padre de la lista.
     * @return Tag.EVAL_PAGE
     */
    public int doEndTag() throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags", "Cerrando XTAG:ObjectList'" + super._fullPathName + "'");

        try
        {
            // The buffered body goes to the output before the closing DIV below, so the list
            // content stays inside the DIV.
            super.bodyContent.writeOut(super.pageContext.getOut());
            
            // XTag propio de esta etiqueta
            XTag 
                currentXTag = null;
            // Makes the parent current again so later siblings attach to the enclosing Object.
            // This relies on the attribute still holding this list's own XTag, which holds when
            // every child tag closed properly.
            if (super._generateJS)
            {
                // Rescatamos el XTag de esta etiqueta.
                currentXTag =
                    (XTag)super.pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", 1);
                
                // Ahora hay que colocar el parent
                super.pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT", currentXTag.parentXTag, 1);
            }
        }
        catch (IOException ex)
        {
            throw new JspTagException(EjieException.composeText(ex.toString()));
        }
        catch (NullPointerException e)
        {
            // Covers a null bodyContent as well as an empty current-XTag attribute. Both surface
            // as a tag error.
            throw new JspTagException(EjieException.composeText("Error al cerrar el tag ObjectListTag, comprueba el codigo fuente: " + e.toString()));
        }
        catch (ClassCastException e)
        {
            throw new JspTagException(EjieException.composeText("Error al cerrar el tag ObjectListTag, comprueba el codigo fuente: " + e.toString()));
        }
        
        if (super._generateHTML)
        {
            // Cerramos el DIV, para poderlo ocultar/mostrar desde JavaScript
            ResponseUtils.write(super.pageContext, "</div>");
        }
        
        // Procesamos la pagina JSP
        return EVAL_PAGE;
    }
}
