/*
 * Builds one RPCParameter from a name, a datatype and a value, and hands it to the function of the
 * directly enclosing RPCFunctionTag when the element closes. The value comes from the value
 * attribute, unless the body holds non-blank text, in which case the trimmed body replaces it.
 * doEndTag checks the parent before building the parameter, so a misplaced element fails with the
 * nesting message, while a value that the RPCParameter constructor rejects fails with the datatype
 * message. The parent's function already exists at that point because RPCFunctionTag creates it in
 * its own doStartTag.
 */
package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.rpcdispatcher.RPCConstants;
import p01.exe.ejie.rpcdispatcher.RPCException;
import p01.exe.ejie.rpcdispatcher.RPCParameter;

/**
 * RPCParameterTag representa un parametro de una funcion RPC.
 * Cada parametro esta formado por un identificador (nombre), el tipo de su contenido (datatype) y su valor (value).
 */
public class RPCParameterTag extends BodyTagSupport
{
    //==========================================================================
    //===  ATRIBUTOS  ==========================================================
    //==========================================================================
    /** nombre del parametro */
    private String
        _parameterName = "";
    /** tipo de datos del parametro */
    private String
        _parameterDataType;
    /** valor del parametro */
    private String
        _parameterValue = "";

    /**
     * Built in doEndTag and then put into the parent function.
     */
    RPCParameter
        parameter;

    //==========================================================================
    //===  CONSTRUCTOR  ========================================================
    //==========================================================================
    public RPCParameterTag()
    {
        // The default datatype is the first entry of RPCConstants.DATATYPES, and release restores
        // the same default.
        _parameterDataType = RPCConstants.DATATYPES[0];
    }

    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    public void release()
    {
        super.release();

        _parameterName = "";
        _parameterValue = "";
        _parameterDataType = RPCConstants.DATATYPES[0];
        parameter = null;
    }

    public int doStartTag() throws JspException
    {
        // Buffering lets doAfterBody read the body text. An element with an empty body never
        // reaches doAfterBody, so the attribute value stands.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException
    {
        String
            tmp = getBodyContent().getString();

        // A whitespace-only body keeps the attribute value. A body of 42 surrounded by spaces and
        // a newline sets the value to 42, even if setValue was called.
        if (tmp != null && tmp.trim().length() > 0) _parameterValue = tmp.trim();

        // The body is read once and not evaluated again.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        Tag 
            parent = null;
        RPCFunctionTag
            paramTagParent;
        
        // Nos aseguramos que existe el parent
        try
        {
            parent = getParent();
            // getParent returns only the immediate enclosing tag, so a parameter wrapped in any
            // other tag inside a function also fails here, through the cast below.
            if (parent == null)
                throw new JspTagException(EjieException.composeText("El tag 'parameter' debe ser hijo de un tag 'function', revisa el codigo JSP"));
            paramTagParent = (RPCFunctionTag)parent;
            // Created inside the try so that an RPCException, raised when the value does not fit
            // the datatype, becomes the JspTagException below.
            parameter = new RPCParameter(_parameterName, _parameterDataType, _parameterValue);
        }
        catch (ClassCastException e)
        {
            throw new JspTagException(EjieException.composeText("El tag 'parameter' debe ser hijo de un tag 'function', revisa el codigo JSP"));
        }
        catch (RPCException e)
        {
            throw new JspTagException(EjieException.composeText("El valor del parametro '" + _parameterName + "' no se corresponde con el tipo de dato: " + _parameterDataType));
        }
        
        // Añadimos este parametro al tag
        paramTagParent.function.putParameter(this.parameter);
        // El valor tomado del cuerpo no pasa al siguiente uso del manejador
        _parameterValue = "";
        
        return EVAL_PAGE;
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

    public void setDataType(String val)
    {
        _parameterDataType = val;
    }

    public String getDataType()
    {
        return _parameterDataType;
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
