/*
 * Adds one name/value pair to the protocol data map of the directly enclosing RPCCallTag, creating
 * that map on first use. The value comes from the value attribute, unless a non-blank body
 * supplies a trimmed replacement. RPCCallTag clears the map in its doStartTag and copies it into
 * the page context in doEndTag, and RPCFormTag then emits one addProtocolData call for each entry.
 */
package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.XMap;

/**
 * Añade un dato de protocolo (nombre y valor) a los ProtocolData del {@link RPCCallTag} padre.
 */
public class RPCProtocolDataTag extends BodyTagSupport
{
    //==========================================================================
    //===  ATRIBUTOS  ==========================================================
    //==========================================================================
    /** nombre del dato */
    private String
        _parameterName = "";
    /** valor del dato */
    private String
        _parameterValue = "";

    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    public void release()
    {
        super.release();

        _parameterName = "";
        _parameterValue = "";
    }

    public int doStartTag() throws JspException
    {
        // Buffered so that doAfterBody can read the body. An empty body leaves the attribute value
        // in place.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException
    {
        String
            tmp = getBodyContent().getString();

        // Blank body text is ignored. Otherwise the trimmed text wins over any value set through
        // setValue.
        if (tmp != null && tmp.trim().length() > 0) _parameterValue = tmp.trim();

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        Tag 
            parent = null;
        RPCCallTag
            rpcCallTagParent;

        try
        {
            // A null name or value skips the pair entirely, and the parent check with it, so no
            // error is raised.
            if (_parameterName != null && _parameterValue != null)
            {
                // Nos aseguramos que existe el parent
                parent = getParent();
                if (parent == null)
                throw new JspTagException(EjieException.composeText("El tag 'protocolData' debe ser hijo de un tag 'rpcCall', revisa el codigo JSP"));
                rpcCallTagParent = (RPCCallTag)parent;
                // Lazy creation keeps protocolData null when no pair is added, so RPCCallTag then
                // sets no page attribute for it.
                if (rpcCallTagParent.protocolData == null) rpcCallTagParent.protocolData = new XMap();
                
                rpcCallTagParent.protocolData.put(_parameterName, _parameterValue);
            }
            
            return EVAL_PAGE;
        }
        catch (ClassCastException e)
        {
            throw new JspTagException(EjieException.composeText("El tag 'parameter' debe ser hijo de un tag 'function', revisa el codigo JSP"));
        }
    }

    //==========================================================================
    //===  METODOS PROPIOS  ====================================================
    //==========================================================================
    public void setName(String val)
    {
        _parameterName = val;
    }
    
    public String getName()
    {
        return _parameterName;
    }

    public void setValue(String val)
    {
        _parameterValue = val;
    }
    
    public String getValue()
    {
        return _parameterValue;
    }
}
