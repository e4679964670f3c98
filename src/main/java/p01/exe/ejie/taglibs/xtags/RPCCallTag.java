package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import p01.exe.ejie.rpcdispatcher.RPCCall;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.util.XMap;

/**
 * RPCCall representa el envio programado de una o mas llamadas RPC (RPCFunction).
 * <p>Al cerrarse deja la llamada RPC y sus ProtocolData en el contexto de la pagina para que los use el {@link RPCFormTag}.
 */
public class RPCCallTag extends BodyTagSupport
{
    //==========================================================================
    //===  ATRIBUTOS  ==========================================================
    //==========================================================================
    /** nombre del modulo que generara el RPCCall */
    private String
        _moduleName = "";
    /** el objeto RPCCall creado */
    RPCCall
        rpcCall;
    /** ProtocolData */
    XMap
        protocolData;
        
    //==========================================================================
    //===  METODOS TAG  ========================================================
    //==========================================================================
    public void release()
    {
        // Resets every field to its default so a reused handler carries nothing from a previous
        // call.
        super.release();

        _moduleName = "";
        rpcCall = null;
        protocolData = null;
    }

    /**
     * crea el objeto RPCCall para el modulo indicado
     * @return Tag.EVAL_BODY_BUFFERED
     */
    public int doStartTag() throws JspException
    {
        // A new RPCCall is created for each use of the tag. Nested function tags add to it in
        // their doEndTag, so it must exist before the body runs.
        rpcCall = new RPCCall();
        rpcCall.setModule(_moduleName);
        protocolData = null;
        
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xtags", "Llamada RPC generada por XTags: \r\n" + rpcCall.toXML());
        // Both values are stored in page scope, the default of setAttribute, where RPCFormTag's
        // doEndTag reads them. The RPCCall tag must therefore close before the RPCForm tag closes
        // on the same page.
        if (rpcCall != null)
            pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.RPCCALL", rpcCall);
        // protocolData stays null unless an RPCProtocolDataTag child created it. In that case no
        // attribute is set.
        if (protocolData != null)
            pageContext.setAttribute("p01.exe.ejie.taglibs.xtags.html.RPCCALL_PROTOCOLDATA", protocolData);
        
        return EVAL_PAGE;
    }

    //==========================================================================
    //===  METODOS PROPIOS  ====================================================
    //==========================================================================
    /** establece el nombre del modulo de la llamada RPC */
    public void setModule(String val)
    {
        this._moduleName = val;
    }
    
    /** devuelve el nombre del modulo de la llamada RPC */
    public String getModule()
    {
        return this._moduleName;
    }
}
