package p01.exe.ejie.taglibs.xtags;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.search.Search;
import p01.exe.ejie.search.SearchParameter;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.util.TagLibsUtils;
import p01.exe.ejie.taglibs.xtags.objects.SearchCellData;
import p01.exe.ejie.taglibs.xtags.objects.SearchRowData;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLLiterals;

/**
 * Tag <a name="xTagsSearch">SEARCH</a> de la librer&iacute;a de tags.
 * Facilita la presentaci&oacute;n de datos hist&oacute;ricos en varias p&aacute;ginas, integrando
 * botones y enlaces de navegaci&oacute;n.
 * <p>
 * Su uso: con los tags 'searchRow', 'searchCell' y 'searchHeader'.
 * En el tag 'searchRow' y 'searchCell' se definen las filas y las celdas que en los resultados
 * de busqueda apareceran para cada registro.
 * Ejemplos:<br>
 *&nbsp;1) Utilizando tags de manera declarativa<br>
 *&nbsp;&nbsp; <i>&lt;xTags:search /&gt;</i><br><br>
 */
public class SearchTag extends TagSupport 
{
	
	/**
	 * Nombre del objeto buscador definido en JavaScript
	 */
	private String _name = "buscador";
	/**
	 * Nombre del formulario que tiene el rpcExec
	 */
	private String _rpcExecName = "busqueda";
	/**
	 * ID de la b&uacute;squeda
	 */
	private String _searchID = "busqueda01";
	/**
	 * Objeto b&uacute;squeda que habr&aacute; que pasar a navegar
	 */
	private Search _buscador;
	/**
	 * C&oacute;digo de la aplicaci&oacute;n desde donde se utiliza el tag
	 */
	private String _codAplic = "p01";
	/**
	 * Idioma para los literales
	 */
	private String _language = "cast";
	/**
	 * para saber si se muestra cabecera 
	 */
	private boolean _showHeader = true;
	/**
	 * Filas de información
	 */
	List rows;
	/**
	 * Cabecero de columna para la busqueda
	 */
	SearchRowData rowHeader;

	/**
	* Resetea todas las propiedades que se han podido cambiar en la invocacion del tag JSP
	*/
	public void release()
	{
		super.release();

		// Propiedades
		_name = "buscador";
		_rpcExecName = "busqueda";
		_buscador = null;
		_codAplic = "p01";
		_language = "cast";
		_showHeader = true;
	}

	/**
	* Metodo que abre un tag de impresion..
	*/
	public int doStartTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Abriendo XTAG:Search");
		// Las filas las vuelven a añadir los tags hijos en cada uso del manejador
		rows = null;
		rowHeader = null;

		return EVAL_BODY_INCLUDE;
	}

	/**
	* Metodo que entrega el codigo a la salida de este tag
	*/
	public int doEndTag() throws JspException
	{
		SysLog.logLine(SysLog.DEBUG,"p01","xTags","Cerrando XTAG:Search");

		// Comprobar que hay filas definidas
		if (rows == null)
		{
			throw new JspTagException(EjieException.composeText("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente"));
		}
		else if (rows.size() == 0)
		{
			throw new JspTagException(EjieException.composeText("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente"));
		}

		// Escribir HTML
		ResponseUtils.write(pageContext,_composeHTML());

		return EVAL_PAGE;	
	}

	/**
	* Metodo que compone todo el HTML para los resultados de la busqueda.
	* Coloca los resultados y la barra de navegación..
	* Tambien lleva los tags de JavaScript que se usaran para la navegación..
	*/
	private String _composeHTML()
	{
		StringBuffer out = new StringBuffer();
		String objectScriptName = "oSrch"+StringUtils.capitalizeFirstLetter(_name);

		// Parte 0: Constantes del javaScript
		out.append("\r\n");
		out.append("<script>\r\n");
		out.append("\t// Objeto que maneja los eventos de la busqueda..\r\n");
		out.append("\tvar "+objectScriptName+" = new SearchNav(oRPCForm,'"+_rpcExecName+"','"+_searchID+"');\r\n");
		out.append("</script>\r\n");

		// Parte 1: Cabecera
		out.append("<table class='p01Default'>\r\n");
		if (_showHeader)
		{
			out.append("<tr><td><!-- Cabecera con la descripci\u00f3n de la b\u00fasqueda -->\r\n");
			out.append(_composeHeaderHTML());
			out.append("</td></tr>\r\n");
		}
		// Parte 2.1: Resultados de la búsqueda (si los hay, pagina actual)
		if ((_buscador != null) && (_buscador.resultados != null))
		{
			out.append("<tr><td><!-- Barra de navegaci\u00f3n por las p\u00e1ginas encontradas -->\r\n");
			out.append(_composeNavBarHTML());
			out.append("</td></tr>\r\n");
			out.append("<tr><td><!-- Resultados de la b\u00fasqueda -->\r\n");
			out.append(_composeSearchResultsHTML());
			out.append("</td></tr>\r\n");

		// Parte 2.2: Barra de navegación..
			out.append("<tr><td><!-- Barra de navegaci\u00f3n por las p\u00e1ginas encontradas -->\r\n");
			out.append(_composeNavBarHTML());
			out.append("</td></tr>\r\n");
		}
		out.append("</table>\r\n");

		return out.toString();
	}

	/**
	* Metodo que compone la cabecera..
	*/
	private String _composeHeaderHTML()
	{
		XMLLiterals xmlLiterals = new XMLLiterals(_codAplic,_language);
		StringBuffer out = new StringBuffer();

		if (_buscador != null)
		{
			// Table
			out.append("<table>\r\n");
			out.append("<tr><td>\r\n");
			out.append("<table class='"+_codAplic+"SearchHeaderBox'>\r\n");

				// Row: Titulo de la búsqueda..
				out.append("<tr class='"+_codAplic+"SearchHeadTitle'><td>"+xmlLiterals.get("busqueda/cabecera/titulo")+"</td></tr>\r\n");

				// TD: Contenido.. Primero ver si hay totalizador
				out.append("<tr class='"+_codAplic+"SearchHeadText'><td><strong>\r\n");
				if (_buscador.paginas != null)
				{
					if ((_buscador.paramsBusqueda == null) || (_buscador.paramsBusqueda.size() <= 0))
					{
						out.append(xmlLiterals.customize("busqueda/cabecera/resultadosSinParametros",new String[]{Integer.toString(_buscador.paginas.getElementCount())})+"\r\n");
					}
					else
					{
						out.append(xmlLiterals.customize("busqueda/cabecera/resultadosConParametros",new String[]{Integer.toString(_buscador.paginas.getElementCount())})+"\r\n");
					}
				}
				else
				{
					out.append(xmlLiterals.get("busqueda/cabecera/noResultados")+"\r\n");
				}
				out.append("</strong></td></tr>\r\n");

				// TD: Pintar los filtros establecidos..
				if (_buscador.paramsBusqueda != null)
				{
					Iterator iter = null;
					Map.Entry pairBusqueda;
					SearchParameter searchParam;

					out.append("<tr class='"+_codAplic+"SearchHeadText'><td><!-- Resumen de la b\u00fasqueda -->\r\n");
					for (iter = _buscador.paramsBusqueda.entrySet().iterator(); iter.hasNext();)
					{
						pairBusqueda = (Map.Entry)iter.next();
						searchParam = (SearchParameter)pairBusqueda.getValue();
						if ((searchParam != null) && (searchParam.getDescription() != null))
						{
							out.append(searchParam.getDescription()+"<br/>\r\n");
						}
					}
					out.append("</td></tr>\r\n");
				}
			out.append("</table>\r\n");
			out.append("</td></tr>\r\n");


			// Table: Informe de páginas actuales
			if (_buscador.paginas != null)
			{
				out.append("<tr><td>\r\n");
				out.append("<table align='center'>\r\n");
				out.append("<tr class='"+_codAplic+"SearchHeadText'><td>\r\n");
				out.append(xmlLiterals.customize("busqueda/localizadorPagina",new String[]{Integer.toString(_buscador.paginas.getCurrentPageNumber()),Integer.toString(_buscador.paginas.getPageCount())})+"<br>\r\n");
				out.append(xmlLiterals.customize("busqueda/localizadorResultados",new String[]{Integer.toString(_buscador.paginas.getPageFirstElementNumber()),Integer.toString(_buscador.paginas.getPageLastElementNumber())})+"\r\n");
				out.append("</td></tr>\r\n");
				out.append("</table>\r\n");
				out.append("</td></tr>\r\n");
			}
			out.append("</table>\r\n");
		}

		return out.toString();
	}

	/**
	* Metodo que compone la tabla con los resultados de la busqueda..
	*/
	private String _composeSearchResultsHTML()
	{
		StringBuffer out = new StringBuffer();

		out.append("<table width='100%'>\r\n");

		// -------------------------
		// Parte 1: Fila con la definicion de la cabecera, si hay definida alguna..
		// -------------------------
		if (rowHeader != null)
		{
			out.append("<tr>\r\n");
			out.append("\t<td>&nbsp;</td>\r\n"); // Para guardar las columnas de los registros
			String cellHref, cellSrc;
			for (SearchCellData iCell: (List<SearchCellData>)rowHeader.cells)
			{
				cellSrc = iCell.src;
				cellHref = iCell.href;

				out.append("<td "+((iCell.styleClass == null) ? "" : "class='"+iCell.styleClass+"' ")+((iCell.style == null) ? "" : "style=\""+TagLibsUtils.fixQuotations(iCell.style)+"\" ")+((iCell.width == null) ?"" : "width='"+iCell.width+"' ")+"colspan='"+iCell.colspan+"'>\r\n");
				if (cellHref != null) out.append("<a"+((cellHref != null)?" href=\""+TagLibsUtils.fixQuotations(cellHref)+"\" ":" ")+"style='text-decoration: none;'>\r\n");
				if (cellSrc == null) cellSrc = "";
				out.append(cellSrc+"\r\n");
				if (cellHref != null) out.append("</a>\r\n");
				out.append("</td>\r\n");
			}
			out.append("</tr>\r\n");
		}

		// -------------------------
		// Parte 2: Filas de definición..
		// -------------------------
		Iterator iterRowResultados;
		Iterator iterRowDefinitions;
		Iterator iterCells;
		int rn = _buscador.paginas.getPageFirstElementNumber();
		int rowSpanCount;

		Map mapResultado;
		SearchRowData mapDefRow;
		SearchCellData searchCell;
		String cellSrc, cellHref;

		// Leer los registros
		for (iterRowResultados = _buscador.resultados.iterator(); iterRowResultados.hasNext(); )
		{
			mapResultado = (Map)iterRowResultados.next();
			out.append("<tr>\r\n");
			rowSpanCount = rows.size()+1;
			out.append("\t<td class='"+_codAplic+"SearchResultNumber' rowSpan='"+rowSpanCount+"'>"+(rn++)+"</td>\r\n");
			out.append("</tr>\r\n");

			// Pintar estructura de la fila con los resultados
			for (iterRowDefinitions = rows.iterator(); iterRowDefinitions.hasNext();)
			{
				mapDefRow = (SearchRowData)iterRowDefinitions.next();
				out.append("<tr>\r\n");

				// Pintar contenido de esta fila de definicion con los datos del resultado
				for (iterCells = mapDefRow.cells.iterator(); iterCells.hasNext();)
				{
					searchCell = (SearchCellData)iterCells.next();
					cellSrc = (String)mapResultado.get(searchCell.src);
					cellHref = (String)mapResultado.get(searchCell.href);

					out.append("\t<td "+((searchCell.styleClass == null) ? "" : "class='"+searchCell.styleClass+"' ")+((searchCell.style == null) ? "" : "style=\""+TagLibsUtils.fixQuotations(searchCell.style)+"\" ")+((searchCell.width == null) ?"" : "width='"+searchCell.width+"' ")+"colspan='"+searchCell.colspan+"'>\r\n");
					if (cellHref != null) out.append("<a"+((cellHref != null)?" href=\""+TagLibsUtils.fixQuotations(cellHref)+"\" ":" ")+"style='text-decoration: none;'>\r\n");
					if (cellSrc == null) cellSrc = "";
					out.append(_escapeHTML(cellSrc)+"\r\n");
					if (cellHref != null) out.append("</a>\r\n");
					out.append("\t</td>\r\n");
				}

				out.append("</tr>\r\n");
			}
		}

		out.append("</table>\r\n");

		return out.toString();
	}

	/**
	* Convierte los caracteres especiales de HTML en entidades
	*/
	private static String _escapeHTML(String text)
	{
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	* Metodo que compone la barra de navegacion por las paginas encontradas..
	*/
	private String _composeNavBarHTML()
	{
		XMLLiterals xmlLiterals = new XMLLiterals(_codAplic,_language);
		String objectScriptName = "oSrch"+StringUtils.capitalizeFirstLetter(_name);
		
		StringBuffer out = new StringBuffer();

		// Barra de navegación.. Si solo hay una página no pintarla
		if (_buscador.paginas.getPageCount() == 1)
		{
			out.append("<table width='100%' class='"+_codAplic+"SearchNavBar'><tr><td>&nbsp;</td></tr></table>\r\n");
		}
		else
		{
			// Open Nav Bar...
			out.append("<table class='"+_codAplic+"SearchNavBar'><tr>\r\n");

			// Caja izquierda donde se ubican los botones anterior
			if (_buscador.paginas.getCurrentPageNumber() > 1)
			{
				out.append("<td width='2%' align='right'>\r\n");
				out.append("<a href='JavaScript:"+objectScriptName+".prevPg()' class='"+_codAplic+"SearchNavBarBookMark'>&lt;&lt;</a>\r\n");
				out.append("</td>\r\n");
				out.append("<td width='18%' align='left'>\r\n");
				out.append("<a href='JavaScript:"+objectScriptName+".prevPg()' class='"+_codAplic+"SearchNavBarBookMark'>"+xmlLiterals.get("busqueda/paginador/paginaAnterior")+"</a>\r\n");
				out.append("</td>\r\n");
			}
			else
			{
				out.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
				out.append("<td width='18%' align='left'>&nbsp;</td>\r\n");
			}
			// Localizadores de páginas
			out.append("<td align='center'>\r\n");
			for (int pi = 0; pi < _buscador.paginas.getCurrentBlockPageNumbers().length; pi++)
			{
				if (_buscador.paginas.getCurrentBlockPageNumbers()[pi] == _buscador.paginas.getCurrentPageNumber())
				{
					out.append("<font color='black'>"+_buscador.paginas.getCurrentBlockPageNumbers()[pi]+"</font>\r\n"); 
				}
				else
				{
					out.append("<a href='JavaScript:"+objectScriptName+".pg("+_buscador.paginas.getCurrentBlockPageNumbers()[pi]+")' class='"+_codAplic+"SearchNavBarBookMark'>"+_buscador.paginas.getCurrentBlockPageNumbers()[pi]+"</a>\r\n");
				}
			}
			out.append("</td>\r\n");

			// Caja derecha donde se ubica el botón siguiente
			if (_buscador.paginas.getCurrentPageNumber() < _buscador.paginas.getPageCount())
			{
				out.append("<td width='18%' align='right'>\r\n");
				out.append("<a href='JavaScript:"+objectScriptName+".nextPg()' class='"+_codAplic+"SearchNavBarBookMark'>"+xmlLiterals.get("busqueda/paginador/paginaSiguiente")+"</a>\r\n");
				out.append("</td>\r\n");
				out.append("<td width='2%' align='right'>\r\n");
				out.append("<a href='JavaScript:"+objectScriptName+".nextPg()' class='"+_codAplic+"SearchNavBarBookMark'>&gt;&gt;</a>\r\n");
				out.append("</td>\r\n");
			}
			else
			{
				out.append("<td width='18%' align='right'>&nbsp;</td>\r\n");
				out.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
			}

			// Close Nav Bar...
			out.append("</tr></table>\r\n");
		}

		return out.toString();
	}

	/**
	* Obtener el nombre del objeto buscador
	*/
	public String getName()
	{
		return _name;
	}
	public void setName(String newName)
	{
		_name = newName;
	}

	/**
	* Objeto de busqueda que se va a navegar
	*/
	public Search getBuscador()
	{
		return _buscador;
	}
	public void setBuscador(Search newBuscador)
	{
		_buscador = newBuscador;
	}

	/**
	* Obtener el nombre del formulario con el cliente RPC con el procedimiento
	*/
	public String getRpcExecName()
	{
		return _rpcExecName;
	}
	public void setRpcExecName(String newRpcExecName)
	{
		_rpcExecName = newRpcExecName;
	}

	/**
	* Obtener el ID de la busqueda siendo ejecutada
	*/
	public String getSearchID()
	{
		return _searchID;
	}
	public void setSearchID(String newSearchId)
	{
		_searchID = newSearchId;
	}

	/**
	* Obtener el codigo de la aplicacion desde donde se usa el tag
	*/
	public String getCodigoAplicacion()
	{
		return _codAplic;
	}
	public void setCodigoAplicacion(String newCodigoAplicacion)
	{
		_codAplic = newCodigoAplicacion;
	}

	/**
	* Indica si se muestra cabecera de busqueda
	*/
	public boolean showHeader()
	{
		return _showHeader;
	}
	public void setShowHeader(boolean newShowHeader)
	{
		_showHeader = newShowHeader;
	}

	/**
	* Obtener el idioma para resolver los literales
	*/
	public String getLanguage()
	{
		return _language;
	}
	public void setLanguage(String newLanguage)
	{
		_language = newLanguage;
	}
}
