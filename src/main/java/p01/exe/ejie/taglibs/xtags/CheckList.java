package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.util.SysLog;

/**
 * Este tag permite componer un campo de tipo lista de opciones seleccionables.
 * Genera un &lt;div&gt; contenedor en HTML y registra la estructura XML
 * (elemento, valor y texto) de las opciones que contiene.
 */
public class CheckList extends BaseXTag
{
	// Atributos específicos del componente virtual ---
	private String _childXMLElemName;
	private String _valueXMLElemName;
	/**
	 * By default the chosen value is written as an XML attribute and the chosen text is not.
	 */
	private boolean _valueIsAttribute = true;
	private String _textXMLElemName;
	private boolean _textIsAttribute = false;
	
	public void release()
	{
		super.release();

		_valueXMLElemName=null;
		_valueIsAttribute = true;
		_textXMLElemName=null;
		_textIsAttribute = false;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Abriendo XTAG:CheckList '" + super._fullPathName+"'");

		// Opens the container div whose id is the full path name. doEndTag closes it under the
		// same _generateHTML check, so the two checks must stay alike.
		if (super._generateHTML)
			ResponseUtils.write(super.pageContext,"<div id=\"" + super._fullPathName+"\">");

		return(EVAL_BODY_BUFFERED);
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doAfterBody()
	 */
	public int doAfterBody()  throws JspException
	{
		try
		{
			bodyContent.getEnclosingWriter().println(getBodyContent().getString());
			bodyContent.writeOut(super.pageContext.getOut());

			SysLog.logLine(SysLog.DEBUG,"p01","xTags",getBodyContent().getString());
		}
		catch (IOException s)
		{
			throw new JspTagException(
				EjieException.composeText("Error al escribir el tag 'CheckList': " + s.toString()));
		}
		// Returning SKIP_BODY means the body is evaluated only once.
		return(SKIP_BODY);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Cerrando XTAG:CheckList '" + super._fullPathName+"'");
		
		if (super._generateHTML)
			ResponseUtils.write(super.pageContext,"</div>");
		
		// Registers one XTag for the list with three virtual children: the element of each option,
		// the chosen value and the chosen text. Their fixed second arguments are -elem-, -value-
		// and -text-.
		if (super._generateJS)
		{
			// Se crea el elemento
			XTag xTag_Elem = new XTag(getXmlElemName(), super._fullPathName, Constants.TAG_CHECKLIST, super._check,
				super._isAttribute,super._isCDATA);
				// Se crea el elemento hijo de cada opción
				xTag_Elem.addChildXTag(getChildXMLElemName(), "-elem-", Constants.TAG_VIRTUAL, null, 
					false, false);
				// Se crea al valor que escogió el usuario en modo selección
				xTag_Elem.addChildXTag(getValueXMLElemName(), "-value-", Constants.TAG_VIRTUAL, null, 
					_valueIsAttribute, false);
				// Se crea el texto que escogió el usuario en modo selección
				xTag_Elem.addChildXTag(getTextXMLElemName(), "-text-", Constants.TAG_VIRTUAL, null,
					_textIsAttribute, false);

			super._registerChildTag(xTag_Elem);
		}

		return(EVAL_PAGE);
	}

	
	// Set/Get ----------------------
	
	public String getChildXMLElemName()
	{
		return(_childXMLElemName);
	}
	public void setChildXMLElemName(String childXMLElemName)
	{
		this._childXMLElemName = childXMLElemName;
	}

	/**
	 * Falls back to "value" when no name was set.
	 */
	public String getValueXMLElemName()
	{
		if (_valueXMLElemName==null)
			return("value");
		else
			return(_valueXMLElemName);
	}
	public void setValueXMLElemName(String valueXMLElemName)
	{
			this._valueXMLElemName = valueXMLElemName;
	}
	public boolean getValueIsAttribute()
	{
		return(_valueIsAttribute);
	}
	public void setValueIsAttribute(boolean valueIsAttribute)
	{
		this._valueIsAttribute = valueIsAttribute;
	}
	/**
	 * Falls back to the child element name when unset, which may itself be null.
	 */
	public String getTextXMLElemName()
	{
		if (_textXMLElemName==null)
			return(_childXMLElemName);
		else
			return(_textXMLElemName);
	}
	public void setTextXMLElemName(String textXMLElemName)
	{
			this._textXMLElemName = textXMLElemName;
	}
	public boolean getTextIsAttribute()
	{
		return(_textIsAttribute);
	}
	public void setTextIsAttribute(boolean textIsAttribute)
	{
		this._textIsAttribute = textIsAttribute;
	}
}
