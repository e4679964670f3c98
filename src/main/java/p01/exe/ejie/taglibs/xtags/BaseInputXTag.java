/*
 * Renders HTML form inputs for xtags across the JSP tag lifecycle. doStartTag either writes a
 * self-closing input for text, hidden and password types and skips the body, or writes an opening
 * textarea and asks the container to buffer the body. doAfterBody escapes the buffered body
 * followed by _value and writes the result. doEndTag registers the tag with its parent object tag
 * when _generateJS is set, writes the value of a textarea that has no body, and closes the
 * textarea. When _generateHTML is false, no markup is written but the tag is still registered.
 */
package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

public abstract class BaseInputXTag extends BaseXTagWithEvents
{
    /**
     * Becomes the HTML type attribute; _composeInputTag requires it to be non-null.
     */
    protected String _type = null;
    
    protected String _value = null;

    /**
     * Shared by size and cols: setSize and getSize alias this field, which is written as size on
     * text inputs and as cols on textareas.
     */
    protected String _cols = null;
	protected String _rows = null;
    protected String _maxlength = null;

	public void release()
	{
		super.release();
		_type = null;
        _cols = null;
		_rows = null;
        _maxlength = null;
		_value = null;
	}
	
	public int doStartTag() throws JspException
	{
		SysLog.logLine (SysLog.DEBUG,"p01","xTags","Abriendo XTAG:Input '" +
                                         _fullPathName + "'");
		if (_generateHTML == false)
		{
			return Tag.SKIP_BODY;
		}

		// Any _tagType outside the cases below keeps this default and writes no markup.
		int skipBody = BodyTag.EVAL_BODY_BUFFERED;
		switch (_tagType)
		{
			// text, file and hidden inputs
			case Constants.TAG_TEXT:
			case Constants.TAG_HIDDEN:
			case Constants.TAG_PASSWORD:
				StringBuffer html = new StringBuffer();
				String inputTag = _composeInputTag();
				html.append(inputTag);

				ResponseUtils.write(pageContext, html.toString());
				skipBody = Tag.SKIP_BODY;
				break;

			// memo (textarea)
			case Constants.TAG_TEXTAREA:
				String textAreaTag = _composeTextAreaTag();				
				ResponseUtils.write(pageContext, textAreaTag);
				// The textarea body is buffered so that doAfterBody can append _value and escape
				// the text before writing it. An empty tag gets no body, see doEndTag.
				this.bodyContent = null;
				skipBody = BodyTag.EVAL_BODY_BUFFERED;
				break;
		}
		
		return skipBody;
	}

	protected String _composeInputTag()
	{				
		StringBuffer html = new StringBuffer();

		html.append("<input type=\"" + this._type + "\"");
		html.append(this._prepareXTagAttrs());
		html.append(this._prepareCommonAttrs());
		// A null value still renders value="". Otherwise the text goes through
		// StringUtils.filterChars with the XTagConstants escape tables.
		html.append(" value=\"" +
                    (this._value == null ? "" :
                        StringUtils.filterChars(this._value,
                                        XTagConstants.htmlToEscapeChars,
                                        XTagConstants.htmlEscapedChars)) +
                    "\"");
		html.append(this._prepareNavigationAttrs());

		// only text inputs take maxlength and size
		if (this._tagType == Constants.TAG_TEXT)
		{
			if (this._maxlength != null)
			{
				html.append(" maxlength=\"" + this._maxlength + "\"");
			}
	
			if (this._cols != null)
			{
				html.append(" size=\"" + this._cols + "\"");
			}
		}

		if (this._type.equalsIgnoreCase("file"))
		{
		}

		html.append(this._prepareStyles());
		html.append(this._prepareEventHandlers());
		html.append("/>");

		return html.toString();
	}
			
	protected String _composeTextAreaTag()
	{
		StringBuffer html = new StringBuffer();

		html.append("<textarea");
		html.append(this._prepareXTagAttrs());
		html.append(this._prepareCommonAttrs());
		html.append(this._prepareNavigationAttrs());
		
		if (this._cols != null)
		{
			html.append(" cols=\"" + this._cols + "\"");
		}
		if (this._rows != null)
		{
			html.append(" rows=\"" + this._rows + "\"");
		}

		html.append(this._prepareStyles());
		html.append(this._prepareEventHandlers());

		// The element is left open; doAfterBody or doEndTag writes its content, and doEndTag adds
		// the closing tag.
		html.append(">");

		return html.toString();
	}
	
	public int doAfterBody() throws JspException
	{
		int skip = Tag.SKIP_BODY;
		
		try
		{
			switch (_tagType)
			{
				case Constants.TAG_TEXTAREA:

					// This local String hides the bodyContent field, so this.bodyContent below
					// still refers to the buffered body object.
					String bodyContent = this.getBodyContent().getString();
					if (this._value != null)
					{
						// _value is appended after the body text, so body ab with value cd gives
						// abcd before escaping.
						bodyContent += this._value;
					}
					bodyContent = StringUtils.filterChars(bodyContent,
											   XTagConstants.htmlToEscapeChars,
											   XTagConstants.htmlEscapedChars);

					this.bodyContent.getEnclosingWriter().println(bodyContent);
						
					this.bodyContent.writeOut(pageContext.getOut());
					// Returning SKIP_BODY means the body is evaluated only once.
					skip = Tag.SKIP_BODY;
					break;
			}
		}
		catch (IOException e)
		{
			throw new JspTagException(EjieException.composeText(
						  "Error al escribir el cuerpo de un tag: " +
					      e.toString()));
		}
		
		return skip;
	}
	
	public int doEndTag() throws JspException
	{
		SysLog.logLine (SysLog.DEBUG,"p01","xTags","Cerrando XTAG:Input '" +
                                         _fullPathName + "'");

		// Registration comes before the _generateHTML check, so a tag that renders no HTML is
		// still registered.
		if (_generateJS == true)
		{
			_registerChildTag();
		}

		if (_generateHTML == false)
		{
			return Tag.EVAL_PAGE;
		}

		switch (_tagType)
		{
			case Constants.TAG_TEXT:
			case Constants.TAG_HIDDEN:
			case Constants.TAG_PASSWORD:
				break;
				
			case Constants.TAG_TEXTAREA:
				// When there is a body, doAfterBody has already written _value; this branch writes
				// it only for a textarea without a body.
				if (this.bodyContent == null && this._value != null)
				{
					ResponseUtils.write(pageContext, StringUtils.filterChars(this._value,
											   XTagConstants.htmlToEscapeChars,
											   XTagConstants.htmlEscapedChars));
				}
				ResponseUtils.write(pageContext, "</textarea>");
				break;
		}

		return Tag.EVAL_PAGE;
	}

	public String getCols() 
	{
		return _cols;
	}
	
	public void setCols(String cols) 
	{
		_cols = cols;
	}

	public String getSize()
	{
		return getCols();
	}
	
	public void setSize(String size)
	{
		setCols(size);
	}
	
	public String getRows()
	{
		return _rows;
	}
    
	public void setRows(String rows)
	{
		_rows = rows;
	}

	public String getMaxlength()
	{
		return _maxlength;
	}

	public void setMaxlength(String maxlength)
	{
		_maxlength = maxlength;
	}
	
	public String getValue()
	{
		if (_value == null)
		{
			return "";
		}
		else
		{
			return _value;
		}
	}
	
	public void setValue(String value)
	{
		_value = value;
	}
}
