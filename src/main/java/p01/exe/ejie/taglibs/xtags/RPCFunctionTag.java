package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.rpcdispatcher.RPCFunction;

/**
 * RPCFunction representa una llamada de negocio a un RPC.
 * Las funciones definen un identificador (nombre) y un conjunto de parámetros ({@link RPCParameterTag}),
 * y se añaden a la llamada del {@link RPCCallTag} padre.
 */
public class RPCFunctionTag extends BodyTagSupport
{
    //==========================================================================
    //===  ATRIBUTOS  ==========================================================
    //==========================================================================
    /** nombre de la funcion */
    private String
        _functionName = "";
    // la función generada
    RPCFunction
        function;

    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    public void release()
    {
        super.release();

        _functionName = "";
        function = null;
    }

    /**
     * The function is created before the body so nested parameter tags can add to it in their
     * doEndTag.
     */
    public int doStartTag() throws JspException
    {
        // Creamos
        function = new RPCFunction(_functionName);

        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        Tag 
            parent = null;
        RPCCallTag
            rpcCallTagParent;
        
        // Nos aseguramos que existe el parent
        try
        {
            // getParent returns the nearest enclosing tag handler, so this tag must sit directly
            // inside an RPCCall tag. Any other tag in between fails the cast and gives the same
            // error as a missing parent.
            parent = getParent();
            if (parent == null)
                throw new JspTagException(EjieException.composeText("El tag 'function' debe ser hijo de un tag 'RPCCall', revisa el codigo JSP"));
            // The function is added to the parent call at close time, so functions join the call
            // in the order they close.
            rpcCallTagParent = (RPCCallTag)parent;
        }
        catch (ClassCastException e)
        {
            throw new JspTagException(EjieException.composeText("El tag 'function' debe ser hijo de un tag 'RPCCall', revisa el codigo JSP"));
        }
        
        // Añadimos esta función al tag
        rpcCallTagParent.rpcCall.addFunction(function);
        
        return EVAL_PAGE;
    }

    //==========================================================================
    //===  METODOS PROPIOS  ====================================================
    //==========================================================================
    public void setName(String val)
    {
        _functionName = val;
    }
    
    public String getName()
    {
        return _functionName;
    }
}
