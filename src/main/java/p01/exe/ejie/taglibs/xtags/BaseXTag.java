/*
 * Holds the attributes shared by xtags and the names derived from them. setName and setId derive
 * _fullPathName by joining the names of every enclosing BaseXTag, outermost first, with this tag's
 * id or name; _prepareXTagAttrs writes that path as the HTML id. _registerChildTag reports the
 * tag, with its element name, path, type, check and flags, to the XTag stored in page scope under
 * a fixed key. release restores the defaults, doCatch rethrows, and doFinally clears the derived
 * names after each use.
 */
package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.util.StringUtils;

public abstract class BaseXTag extends BodyTagSupport implements TryCatchFinally
{
    protected String _id = null;
    protected String _name = null;
	protected String _fullPathName = null;
	protected int _tagType;

    protected String _xmlElemName = null;
    protected boolean _isAttribute = false;
    protected boolean _isCDATA = false;
    protected String _check = null;
	protected boolean _generateJS = true;
	protected boolean _generateHTML = true;

	public void release()
	{
		super.release();

    	_tagType = Constants.TAG_VIRTUAL;
    	_id = null;
    	_name = null;
    	_isAttribute = false;
    	_isCDATA = false;
		_xmlElemName = null;
    	_check = null;
		_fullPathName = null;
		_generateHTML = true;
		_generateJS = true;		
	}

	/**
	 * Rethrowing passes every body exception on unchanged, and the container still calls doFinally
	 * afterwards.
	 */
	public void doCatch(Throwable t) throws Throwable
	{
		throw t;
	}

	/**
	 * The container may reuse this handler for a sibling tag and only calls the attribute
	 * setters again, so the values derived from the name are dropped after each use.
	 */
	public void doFinally()
	{
		_fullPathName = null;
		_xmlElemName = null;
	}

	protected void _registerChildTag() throws JspException
	{
		// An XTag must already be stored under this key in page scope. A null lookup raises the
		// error below, and a value of another type fails the cast.
		XTag parentXTag = (XTag)pageContext.getAttribute(
								"p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT",
								PageContext.PAGE_SCOPE);
		if (parentXTag != null)
		{
			parentXTag.addChildXTag(_xmlElemName, 
									_fullPathName,
									_tagType,
									_check,
									_isAttribute,
									_isCDATA);
		}
		else
		{
			throw new JspTagException(EjieException.composeText(
			    "Error al registrar un xtag, no se ha definido un " +
				"ObjectTag padre. Revisa el codigo fuente"));
		}
	}

	protected void _registerChildTag(XTag xTag) throws JspException
	{
		XTag parentXTag = (XTag)pageContext.getAttribute(
								"p01.exe.ejie.taglibs.xtags.html.XTAG_CURROBJECT",
								PageContext.PAGE_SCOPE);
		if (parentXTag != null)
		{
			parentXTag.addChildXTag(xTag);
		}
		else
		{
			throw new JspTagException(EjieException.composeText(
				"Error al registrar un xtag, no se ha definido un " +
				"ObjectTag padre. Revisa el codigo fuente"));
		}
	}

	protected String _prepareXTagAttrs()
	{
		StringBuffer html = new StringBuffer();

		// The id gets the full path and the name gets the plain name, so tags with the same name
		// under different parents differ only in their id.
		html.append(" id=\"" + this._fullPathName + "\"");
		html.append(" name=\"" + this._name + "\"");

		return html.toString();
	}

	public String getFullPathName()
	{
        StringBuffer fullName = new StringBuffer();
        // This tag contributes its id when one is set, otherwise its name; ancestors always
        // contribute their names.
        fullName.append(this._id != null ? 
			            StringUtils.capitalizeFirstLetter(this._id) :
                        StringUtils.capitalizeFirstLetter(this._name));
    	BaseXTag parentTag = (BaseXTag)
            TagSupport.findAncestorWithClass(this,
				loadClass("p01.exe.ejie.taglibs.xtags.BaseXTag"));

        // Inserting at position 0 while climbing puts the outermost ancestor first. With ancestors
        // a and then b above a tag named c, the result joins a, b and c in that order, each passed
        // through capitalizeFirstLetter.
        while (parentTag != null)
        {
            fullName.insert(0, StringUtils.capitalizeFirstLetter(parentTag._name));
            parentTag = (BaseXTag)
                TagSupport.findAncestorWithClass(parentTag,
                    loadClass("p01.exe.ejie.taglibs.xtags.BaseXTag"));
        }

		return fullName.toString();
	}
	
    public String getName()
    {
        return this._name;
    }
	
    public void setName(String name)
    {
		// An element name set explicitly before this call is kept; otherwise the name becomes the
		// element name.
		if (this._xmlElemName == null)
		{
			this._xmlElemName = name;
		}		
        this._name = name;
		// The JSP container sets the page context and parent before any attribute setter, so the
		// ancestor walk works here. The path is computed only once, so an id set before the name
		// keeps its id-based path.
		if (this._fullPathName == null)
		{
			this._fullPathName = this.getFullPathName();
		}
    }

    public String getId()
    {
        return this._id;
    }
	
    public void setId(String id)
    {
        this._id = id;
		// Recomputed every time, so the id replaces a path already derived from the name,
		// whichever setter runs first.
		this._fullPathName = this.getFullPathName();
    }

    public String getXmlElemName()
    {
		if (this._xmlElemName == null)
		{
			return this._name;
		}
		else
		{
	        return this._xmlElemName;
		}
    }
	
    public void setXmlElemName(String xmlElemName)
    {
        this._xmlElemName = xmlElemName;
    }
	
    public void setIsAttribute(boolean isAttribute)
    {
        this._isAttribute = isAttribute;
    }
	
	public boolean getIsAttribute()
	{
	    return this._isAttribute;
	}

    public boolean getIsCDATA()
    {
        return this._isCDATA;
    }
	
	public void setIsCDATA(boolean isCDATA)
    {
        this._isCDATA = isCDATA;
    }
	
    public String getCheck()
    {
        return this._check;
    }
	
    public void setCheck(String check)
    {
		this._check = check;
    }

    public boolean getGenerateJS()
    {
        return this._generateJS;
    }
	
    public void setGenerateJS(boolean generateJS)
    {
		this._generateJS = generateJS;
    }

    public boolean getGenerateHTML()
    {
        return this._generateHTML;
    }
	
    public void setGenerateHTML(boolean generateHTML)
    {
		this._generateHTML = generateHTML;
    }


    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so callers need no catch.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
