package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;

import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

/**
 * Este tag genera un HTML de tipo '&lt;input type="checkbox"&gt;' seguido de un
 * '&lt;input type="hidden"&gt;' con id "[nombre]TXT" que guarda el texto de la opción.
 */
public class CheckOption extends BaseXTagWithEvents
{
	private String _value = null;
	private String _text = null;
	private boolean _checked = false;
	
	/**
	 * The tag type is set here so the base class knows this is a check option.
	 */
	public CheckOption()
	{
		super._tagType = Constants.TAG_CHECKOPTION;
	}
	
	public void release()
	{
		super.release();
		
		_value = null;
		_text = null;
		_checked = false;
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Abriendo XTAG:CheckOption '" + super._fullPathName+"'");
	
		// vemos si hay que generar este código
		if (!super._generateHTML)
			return(SKIP_BODY);
		
		// id y name fijos a 'element'
		super.setId("element");
		super.setName("element");

		StringBuffer sbTmp = new StringBuffer();
		

		ResponseUtils.write(super.pageContext, _composeInputTag());

		return(SKIP_BODY);
	}
	
	/**
	 * Builds the checkbox and then a hidden input holding the option text. Value and text are
	 * escaped, and null gives an empty attribute. For example, a full path name of f_opt gives the
	 * hidden input the id f_optTXT.
	 */
	protected String _composeInputTag()
	{
		StringBuffer sbTmp = new StringBuffer();
	
		// Se escribe el cuerpo de HTML para el tag
		sbTmp.append("<input type=\"checkbox\"");
	
		sbTmp.append(super._prepareXTagAttrs());
		sbTmp.append(super._prepareCommonAttrs());
		sbTmp.append(" value=\"" + (_value == null? "" : StringUtils.filterChars(_value,
			   XTagConstants.htmlToEscapeChars, 
			   XTagConstants.htmlEscapedChars))+ "\"");
		
		sbTmp.append(super._prepareNavigationAttrs());
	
		// Marca el check
		if (_checked)
			sbTmp.append(" checked");

		sbTmp.append(super._prepareStyles());
		sbTmp.append(super._prepareEventHandlers());

		// Cerramos etiqueta
		sbTmp.append("/>");
		
		// guardamos el valor del texto en un hidden		
		
		sbTmp.append("<input type=\"hidden\" id=\""+super._fullPathName+"TXT\" " 
			+ "value=\"" + (_text==null? "": StringUtils.filterChars(_text, 
			XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars)) + "\"/>");


		return(sbTmp.toString());
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doAfterBody()
	 */
	public int doAfterBody()  throws JspException
	{
		return(SKIP_BODY);
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Cerrando XTAG:CheckOption '" + super._fullPathName+"'");

		return(EVAL_PAGE);
	}
	public boolean getChecked()
	{
		return(_checked);
	}
	public void setChecked(boolean b)
	{
		_checked = b;
	}

	/**
	 * Never returns null and reads an unset value as an empty string. The field itself stays null,
	 * which is what _composeInputTag checks.
	 */
	public String getValue()
	{
		if (_value==null)
			return("");
		else
			return(_value);
	}

	public void setValue(String value)
	{
		this._value = value;
	}

	public String getText()
	{
		if (_text==null)
			return("");
		else
			return(_text);
	}

	public void setText(String text)
	{
		this._text = text;
	}
}
