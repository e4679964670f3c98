/*
 * Builds one cell's description from the tag's attributes and hands it to the enclosing row tag
 * when the element closes. Any attribute setter creates the SearchCellData on first use, and the
 * getters report defaults while it is still null. doEndTag finds the nearest BaseSearchRowTag
 * ancestor and creates that row's SearchRowData and cell list if they are absent. It copies the
 * row's href into the cell when the cell has none, then appends the cell. Clearing cellData
 * afterwards means a reused handler starts the next cell fresh.
 */
package p01.exe.ejie.taglibs.xtags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.xtags.objects.SearchCellData;
import p01.exe.ejie.taglibs.xtags.objects.SearchRowData;
import p01.exe.ejie.util.SysLog;

public class SearchCellTag extends TagSupport
{
	
	/**
	 * Shared between the setters and doEndTag: null until a setter runs, and reset to null once
	 * the cell has been added to the parent row.
	 */
	SearchCellData cellData;

	/**
	* Resetea todas las propiedades que se han podido cambiar en la invocacion del tag JSP
	*/
	public void release()
	{
		// Dropping cellData here ensures no half-built cell outlives the handler's use.
		super.release();
		// Propiedades
		cellData = null;
	}

	/**
	* Metodo que abre un tag de impresion..
	*/
	public int doStartTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Abriendo XTAG:SearchCell");
		// The body is written straight to the page; the cell's data is collected only through
		// attributes.
		return EVAL_BODY_INCLUDE;
	}

	/**
	* Metodo que entrega el codigo a la salida de este tag
	*/
	public int doEndTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Cerrando XTAG:SearchCell");

		// Recuperar el tag 'searchRow'
		try
		{
			// The class object is looked up once through loadClass and cached in the static field.
			// findAncestorWithClass then walks the parent chain and returns null when no matching
			// tag encloses this one.
			BaseSearchRowTag parentTag = (BaseSearchRowTag)findAncestorWithClass(this, baseSearchRowTagClass == null ? baseSearchRowTagClass = loadClass("p01.exe.ejie.taglibs.xtags.BaseSearchRowTag") : baseSearchRowTagClass);
			if (parentTag == null)
			{
				throw new JspTagException(EjieException.composeText("Un tag 'searchCell' debe ir dentro de un tag 'searchRow' o 'searchHeader'. Revisa el codigo fuente"));
			}
			else
			{
				// Crear la estructura del bloque de filas, si de momento no existe..
				if (parentTag.rowData == null)
				{
					// The first cell of a row creates the row's data holder, so the row tag does
					// not need to create it beforehand.
					parentTag.rowData = new SearchRowData();
				}
				// Asignar primero el 'href' de la fila si las celdas no lo tiene
				if (cellData.href == null)
				{
					// For example, with row href "lnk" and no cell href, the cell takes "lnk". A
					// cell with its own href keeps it.
					cellData.href = parentTag.rowData.href;
				}
				// Definir una lista dentro del bloque de filas para meter la celda actual..
				if (parentTag.rowData.cells == null)
				{
					parentTag.rowData.cells = (List)new ArrayList();
				}
				// Cells are appended in closing order, so the list order matches the order of the
				// cells in the page.
				parentTag.rowData.cells.add(cellData);
				// La siguiente celda que use este manejador crea sus propios datos
				cellData = null;
			}
		}
		catch (ClassCastException ex)
		{
			// A parent of the wrong type, or a null reached during the hand-off, is reported to
			// the page as a tag error with a nesting message.
			throw new JspTagException(EjieException.composeText("Un tag 'searchCell' debe ir dentro de un tag 'searchRow'. Revisa el codigo fuente"));
		}
		catch (NullPointerException ex)
		{
			throw new JspTagException(EjieException.composeText("Un tag 'searchCell' debe ir dentro de un tag 'searchRow'. Revisa el codigo fuente"));
		}

		return EVAL_PAGE;	
	}

	public String getSrc()
	{
		if (cellData == null) return null;
		return cellData.src;
	}
	public void setSrc(String newSrc)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.src = newSrc;
	}

	public String getHref()
	{
		if (cellData == null) return null;
		return cellData.href;
	}
	public void setHref(String newHref)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.href = newHref;
	}

	public String getHeader()
	{
		if (cellData == null) return null;
		return cellData.header;
	}
	public void setHeader(String newHeader)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.header = newHeader;
	}

	public String getHeaderStyle()
	{
		if (cellData == null) return null;
		return cellData.headerStyle;
	}
	public void setHeaderStyle(String newHeaderStyle)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.headerStyle = newHeaderStyle;
	}

	public String getHeaderStyleClass()
	{
		if (cellData == null) return null;
		return cellData.headerStyleClass;
	}
	public void setHeaderStyleClass(String newHeaderStyleClass)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.headerStyleClass = newHeaderStyleClass;
	}

	public String getStyle()
	{
		if (cellData == null) return "";
		return cellData.style;
	}
	public void setStyle(String newStyle)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.style = newStyle;
	}

	public String getStyleClass()
	{
		if (cellData == null) return "";
		return cellData.styleClass;
	}
	public void setStyleClass(String newStyleClass)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.styleClass = newStyleClass;
	}

	public String getWidth()
	{
		// Width falls back to "100%" both when no attribute was set and when only other attributes
		// were set.
		if (cellData == null) return "100%";
		if (cellData.width == null) return "100%";
		return cellData.width;
	}
	public void setWidth(String newWidth)
	{
		if (cellData == null) cellData = new SearchCellData();
			cellData.width = newWidth;
	}

	public int getColspan()
	{
		// An unset cell reports a colspan of 1.
		if (cellData == null) return 1;
		return cellData.colspan;
	}
	public void setColspan(int colspan)
	{
		if (cellData == null) cellData = new SearchCellData();
		cellData.colspan = colspan;
	}

	static Class baseSearchRowTagClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error, so the catch blocks in
     * doEndTag do not intercept it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
