package p01.exe.ejie.taglibs.xtags;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.rpcdispatcher.RPCCall;
import p01.exe.ejie.rpcdispatcher.RPCContext;
import p01.exe.ejie.rpcdispatcher.RPCTokenManager;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.XMap;

/**
 * RPCFormTag.
 * <p>Genera el formulario HTML utilizado para enviar llamadas RPC y, al cerrarse, el código JavaScript que
 * envia la llamada definida por un {@link RPCCallTag} (si existe).
 * <br>
 * <br>Por defecto el tag genera los siguientes campos ocultos:
 * <br>- xmlRPC y xmlRPCProtocolData: datos de la llamada RPC.
 * <br>- thread: el thread indicado o el del contexto RPC (si lo hay).
 * <br>- RPCToken: token de la acción.
 */
public class RPCFormTag extends TagSupport
{
    //==========================================================================
    //===  ATRIBUTOS  ==========================================================
    //==========================================================================
    /** nombre del formulario */
    private String
        _name = "RPCForm";
    /** tipo de POST del formulario */
    private String
        _method;
    /** tipo de acción del formulario */
    private String
        _action = "";
    /** valor del token a utilizar para validar la acción */
    private String
        _tokenValue;
    /** nombre del thread al cual esta asociado, por defecto se rescata el del context */
    private String
        _threadName;
    /** nombre del <iframe> escondido que se añade al formulario */
    private String
        _hiddenIFrameName;

    //==========================================================================
    //===  CONSTRUCTOR  ========================================================
    //==========================================================================
    public RPCFormTag()
    {
        // The method defaults to POST.
        _method = "POST";
    }

    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    public void release()
    {
        super.release();

        _name = "RPCForm";
        _action = "";
        _tokenValue = null;
        _threadName = null;
        _hiddenIFrameName = null;
    }

	/**
	 * The whole form, closing </form> included, is written here. The tag body is therefore output
	 * after the form, not inside it.
	 */
	public int doStartTag() throws JspException
	{
        // escribimos el tag
        ResponseUtils.write(super.pageContext, this._composeRPCFormTag()); 
        
		return EVAL_BODY_INCLUDE;
	}   

	private String _composeRPCFormTag() throws JspException
    {
        StringBuffer
            strBuff = new StringBuffer();

        // FORM + URL + METHOD
        strBuff.append("<form name='" + _escapeHtml(_name) + "' action='" + _escapeHtml(_action) + "' method='" + _escapeHtml(_method) + "'>\r\n");

        // XMLRPC
        strBuff.append("\t<input type='hidden' name='xmlRPC' value=''/>\r\n");
        // Both RPC fields are written with empty values.
        strBuff.append("\t<input type='hidden' name='xmlRPCProtocolData' value=''/>\r\n");

        // THREAD
        if (_threadName != null && _threadName.length() > 0)
        {
            // An explicit non-empty thread attribute wins. An empty string counts as unset.
            strBuff.append("\t<input type='hidden' name='thread' value='" + _escapeHtml(_threadName) + "'/>\r\n");
        }
        else
        {
            RPCContext
                rpcContext = 
                    (RPCContext)pageContext.getRequest().getAttribute("p01.exe.ejie.rpcdispatcher.CONTEXT");
            // Falls back to the threadName of the RPCContext request attribute. If that is absent
            // or empty, no thread field is written.
            if (rpcContext != null && rpcContext.threadName != null && rpcContext.threadName.length() > 0)
            {
                strBuff.append("\t<input type='hidden' name='thread' value='" + _escapeHtml(rpcContext.threadName) + "'/>\r\n");
            }
        }

        // TOKEN
        String
            token = this._tokenValue;
        // Only null falls back to RPCTokenManager. An empty tokenValue is written as an empty
        // token.
        if (token == null) token = RPCTokenManager.getToken((HttpServletRequest)pageContext.getRequest());
        strBuff.append("\t<input type='hidden' name='RPCToken' value='" + _escapeHtml(token) + "'/>\r\n");

        // IFRAME
        if (_hiddenIFrameName != null)
            strBuff.append("\t<iframe name='" + _escapeHtml(_hiddenIFrameName) + "' width='0' height='0'></iframe>\r\n");
        
        // FINISH
        strBuff.append("</form>\r\n");
        
        return strBuff.toString();
    }

    /**
     * HTML escaping for values placed in single-quoted attributes. The apostrophe becomes &#39;,
     * so O'Neil becomes O&#39;Neil. Null returns null.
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
     * Escapes a value for a single-quoted JavaScript string inside a script block. Quotes,
     * backslash, CR and LF are backslash-escaped. <, > and & become \x3C, \x3E and \x26, so a
     * value containing </script> cannot end the script element. For example, a'b becomes a\'b.
     */
    private static String _escapeJs(String val)
    {
        if (val == null) return null;
        StringBuffer
            sb = new StringBuffer(val.length());
        for (int i = 0; i < val.length(); i++)
        {
            char c = val.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '&': sb.append("\\x26"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public int doEndTag() throws JspException
    {
        StringBuffer
            strBuff = new StringBuffer();
        // Reads the attributes RPCCallTag stored in page scope. Both are null when no RPCCall tag
        // closed earlier on the page.
        RPCCall
            rpcCall = (RPCCall)pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.RPCCALL");
        XMap
            protocolData = (XMap)pageContext.getAttribute("p01.exe.ejie.taglibs.xtags.html.RPCCALL_PROTOCOLDATA");
        // The JavaScript variable is "o" followed by _name passed through capitalizeFirstLetter.
        // The RPCForm constructor receives the raw name, escaped.
        String
            formVar = "o" + StringUtils.capitalizeFirstLetter(_name);
        
        strBuff.append("<script language='JavaScript'>\r\n");
        // The RPCForm object is always declared, even when there is no RPC call.
        strBuff.append("\tvar " + formVar + " = new RPCForm('" + _escapeJs(_name) + "');\r\n");
        
        // Protocol data is emitted only together with a call.
        if (rpcCall != null)
        {
            if (protocolData != null)
            {
                Iterator
                    iterator = protocolData.entrySet().iterator();
                Map.Entry
                    entry;
                while (iterator.hasNext())
                {
                    // Keys and values are cast to String. RPCProtocolDataTag only ever stores
                    // String names and values.
                    entry = (Map.Entry)iterator.next();
                    strBuff.append("\t" + formVar + ".addProtocolData('" + _escapeJs((String)entry.getKey()) + "','" + _escapeJs((String)entry.getValue()) + "');\r\n");
                }
            }
            // Añadimos el JS del rpcCall
            strBuff.append(rpcCall.getJavaScript());

            // Llamada al RPC
            String
                varName = "rpcCall" + StringUtils.capitalizeFirstLetter(rpcCall.getModule());
            // This variable name is built from the module here, not read from rpcCall. It has to
            // match the name under which rpcCall.getJavaScript() declares the call.
            strBuff.append("\t" + formVar + ".sendRPCCall(" + varName + ");\r\n");
        }

        strBuff.append("</script>\r\n");
        
        // escribimos el tag
        ResponseUtils.write(super.pageContext, strBuff.toString()); 
        
        return EVAL_PAGE;
    }

    //==========================================================================
    //===  METODOS PROPIOS  ====================================================
    //==========================================================================
    /** devuelve el nombre del formulario */
    public String getName()
    {
        return _name;
    }

    /** establece el nombre del formulario */
    public void setName(String val)
    {
        _name = val;
    }

    /** devuelve el metodo utilizado para la acción del formulario */
    public String getMethod()
    {
        return _method;
    }

    /** establece el metodo utilizado para el formulario (GET o POST) */
    public void setMethod(String val)
    {
        _method = val;
    }

    /**
     * devuelve la URL (con variables y todo) del action del formulario.
     */
    public String getAction()
    {
        return _action;
    }

    /** establece la URL (con variables y todo) del action del formulario */
    public void setAction(String val)
    {
        _action = val;
    }

    /** devuelve el nombre del componente iframe escondido del formulario */
    public String getHiddenIFrameName()
    {
        return _hiddenIFrameName;
    }

    /** establece el nombre del componente iframe escondido del formulario */
    public void setHiddenIFrameName(String val)
    {
        _hiddenIFrameName = val;
    }
    
    /** devuelve el valor del token de la acción */
    public String getTokenValue()
    {
        return _tokenValue;
    }

    /** establece el valor del token de la acción */
    public void setTokenValue(String val)
    {
        _tokenValue = val;
    }

    /**
     * establece el thread al cual se está asociando el tag
     * @param val nombre del thread
     */
    public void setThread(String val)
    {
        _threadName = val;
    }

    /** devuelve el valor del thread al cual está asociado el tag */
    public String getThread()
    {
        return _threadName;
    }
    
}
