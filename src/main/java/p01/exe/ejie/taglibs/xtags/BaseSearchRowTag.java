/*
 * Collects one search result row, or the header row, into a SearchRowData and hands it to the
 * enclosing SearchTag when the tag ends. setHref creates the data object lazily, and the body is
 * evaluated so that nested tags run. doEndTag requires at least one cell. It then adds the data to
 * SearchTag.rows for a SearchRowTag, or sets SearchTag.rowHeader for a SearchHeaderTag. The field
 * is cleared afterwards, so a reused handler starts with no data.
 */
package p01.exe.ejie.taglibs.xtags;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.xtags.objects.SearchRowData;
import p01.exe.ejie.util.SysLog;

public abstract class BaseSearchRowTag extends TagSupport
{
	SearchRowData rowData;
	
	public void release()
	{
		super.release();
		this.rowData = null;
	}
	
    public int doStartTag() throws JspException 
    {
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Abriendo XTAG:SearchHeader/SearchRow");

		// EVAL_BODY_INCLUDE writes the body straight to the page and runs the tags nested inside
		// it.
		return (Tag.EVAL_BODY_INCLUDE);		
    }

    public int doEndTag() throws JspException 
    {
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Cerrando XTAG:SearchHeader/SearchRow");

		if ((this.rowData == null) || 
			(this.rowData.cells == null) || 
			(this.rowData.cells.size() == 0))
		{
			throw new JspTagException(
				EjieException.composeText(
				"No se han definido celdas (tag 'searchCell') en el tag 'searchHeader/searchRow'. " +
				"Revisa el codigo fuente"));
		}
		try
		{
			// findAncestorWithClass walks up the parent chain and returns null when no SearchTag
			// encloses this tag.
			SearchTag searchTag = (SearchTag)
				TagSupport.findAncestorWithClass(this,
												 loadClass("p01.exe.ejie.taglibs.xtags.SearchTag"));
			if (searchTag == null)
			{
				throw new JspTagException(EjieException.composeText(
					"Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. " +
					"Revisa el codigo fuente"));
			}
			else
			{
				if (this instanceof SearchRowTag)
				{
					// The rows list is created for the first row, and rows keep the order in which
					// their tags close.
					if (searchTag.rows == null)
					{
						searchTag.rows = new ArrayList();
					}
						
					searchTag.rows.add(this.rowData);
				}
				else if (this instanceof SearchHeaderTag)
				{
					// A second header in the same search tag is an error, and the first header
					// stays in place.
					if (searchTag.rowHeader == null)
						searchTag.rowHeader = this.rowData;
					else
						throw new JspTagException(EjieException.composeText(
							"Un tag 'search' solo puede tener un tag 'searchHeader' con los titulos de cabecera"));
				}
				// La siguiente fila que use este manejador crea sus propios datos
				this.rowData = null;				
			}
        }
       	catch (ClassCastException ex)
        {
			throw new JspTagException(EjieException.composeText(
				"Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. " +
               	"Revisa el codigo fuente"));
        }
       	catch (NullPointerException ex)
        {
			throw new JspTagException(EjieException.composeText(
				"Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. " +
               	"Revisa el codigo fuente"));
        }

		return (Tag.EVAL_PAGE);		
    }
    
    public String getHref()
    {
        if ((this.rowData == null))
            return null;
        else
            return rowData.href;
    }
    
    public void setHref(String href)
    {
        if (this.rowData == null)
            this.rowData = new SearchRowData();
        
        this.rowData.href = href; 
    }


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
