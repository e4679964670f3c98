package p01.exe.ejie.taglibs.xtags;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.util.TagLibsUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * Etiqueta <b>xt:date</b> que genera HTML. 
 * Representa un campo de entrada de tipo texto donde se puede introducir fechas. Se genera junto al campo de texto
 * un icono para desplegar un calendario.
 */
public class DateTag extends BaseXTagWithEvents {

	private static String contenidosEJIE = XMLProperties.getProperty("p01","url/carpetaContenidos");
	/**
	 * Tipo de dato de la etiqueta.
	 */
	private String _type = null;
	/**
	 * Tamaño de la etiqueta.
	 * El valor por defecto lo gestiona el navegador.
	 */
	private String _size    = null;
	/**
	 * Fecha 'dd/MM/yyyy'
	 */
	private String _day = null;
	private String _month = null;
	private String _year = null;
	/**
	 * Idioma.
	 */
	private String _idioma    = "cast";
	private String _calendarImage = contenidosEJIE + "/images/p01calendario.gif";
	/**
	 * Presentar la navegación por años o no.
	 */
	private boolean _showYearNavigator  = false;

	/**
	 * El constructor que asigna el tipo de la etiqueta.
	 */
	public DateTag()
	{
		super._tagType = Constants.TAG_DATE;
	}

	/**
	 * Método de la interface que se llama después de <tt>doEndTag()</tt> y antes de la
	 * destrucción del objeto etiqueta. Se resetean las variables globales.
	 */
	public void release() {
		_type           = null;
		_size           = null;
		_day = null;
		_month = null;
		_year = null;
		_idioma         = "cast";
		_calendarImage  = "/p01/images/p01calendario.gif";
		_showYearNavigator = false;
    }

	/**
	 * Método que genera el fragmento de HTML en caso de que
	 * <tt>_generateHTML</tt> sea <tt>true</tt>.
	 *
	 * @return SKIP_BODY
	 */
	public int doStartTag() throws JspException {

		if (super._generateHTML == false ) {
			return SKIP_BODY;
		}

		StringBuffer buffer = new StringBuffer();

		ResponseUtils.write(super.pageContext, _composeDateTag());

		return SKIP_BODY;
	}

	/**
	 * Método que genera el fragmento de HTML.
	 */
	private String _composeDateTag() {

		
		StringBuffer buffer = new StringBuffer();

		ObjectTag parent = (ObjectTag)TagSupport.findAncestorWithClass(this, ObjectTag.class);
		final String objectName = parent._fullPathName;

		final String anchorName = "anchr" + super._fullPathName;

		//crear objeto asociado a este xTag
		buffer.append("<input type=\"text\"");
		buffer.append(super._prepareXTagAttrs());
		buffer.append(super._prepareCommonAttrs());
		buffer.append(" value=\"" + (getValue() == null ? "" : StringUtils.filterChars(getValue(), XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars)) + "\"");
		buffer.append(super._prepareNavigationAttrs());
		buffer.append(" maxlength=\"10\"");
		if (_size != null) {
			buffer.append(" size=\"" + _size + "\"");
		}
		buffer.append(super._prepareStyles());
		buffer.append(super._prepareEventHandlers());
		buffer.append("/>\n");

		// icono de calendario
		if (!super._disabled) {
			String onClickString = 
				"showCalendar2('" + anchorName + "','" + _idioma + "',gE(getParentSection(this,'" + objectName + "'),'"+ super._fullPathName + "')," + _showYearNavigator;
			if (_day != null && _month != null && _year != null) {
			  onClickString += "," + _day + "," + _month + "," + _year;	
			}
			onClickString += ")"; 
			buffer.append("<a name=\"" + anchorName + "\" onclick=\"JavaScript:" +
					TagLibsUtils.fixQuotations(onClickString) + "\">\n");
			buffer.append("	<img src=\"" + _calendarImage + "\" border=\"0\"/>\n");
			buffer.append("</a>\n");
		}

		return buffer.toString();
	}

    /**
	 * En el <tt>doEndTag()</tt> se registra el tag como hijo de la XEntidad en caso de <tt>generateJS</tt> == <tt>true</tt>.
	 *
	 * @return EVAL_PAGE
	 */
	public int doEndTag() throws JspException {

		if (super._generateJS) {
			super._registerChildTag();
		}
		
		return TagSupport.EVAL_PAGE;
	}

	/**
	 * Get the field.
	 */
	public String getDate()
	  { if (_day != null && _month != null && _year != null)
	      return (_day + "/" + _month + "/" + _year); 
	    else 
	      return "";
	  }

	/**
	 * Set the field.
	 */
	public void setDate(String date)
		{
          // Una fecha vacia o mal formada no conserva la de un uso anterior del manejador
          _day = null; _month = null; _year = null;
          if (date == null)
          	return;
          StringTokenizer st = new StringTokenizer(date,"/",false);
          if (st != null && st.countTokens() != 3)
          	return;
          int i = 0;
          while (st.hasMoreTokens())
          {
      	    switch (i) {
      	    	case 0: _day = st.nextToken();
      	    	        break;
      	    	case 1: _month = st.nextToken();
      	        		break;
      	        case 2: _year = st.nextToken();
      	        		break;
      	    }
      	    i++;	
          }
		}
	
		  /**
		   * Get the field.
		   */
		  public String getDay()
		    {
              return _day;
		    }

		  /**
		   * Set the field.
		   */
		  public void setDay(String day)
		    {
              _day = day;
		    }
		  /**
		   * Get the field.
		   */
		  public String getMonth()
		    {
              return _month;
		    }
		       
		  /**
		   * Set the field.
		   */
		  public void setMonth(String month)
		    {
              _month = month;
		    }
		    		  /**
			   * Get the field.
			   */
			  public String getYear()
			    {
	              return _year;
			    }

			  /**
			   * Set the field.
			   */
			  public void setYear(String year)
			    {
	              _year = year;
			    }
	
	/**
	 * Get the field.
	 */
	public String getSize()
	    {
            return _size;
	    }

	/**
     * Set the field.
     */
	public void setSize(String size)
		{
            _size = size;
        }

	/**
	 * Get the field.
	 */
	public String getIdioma()
	{
        return _idioma;
	}

	/**
     * Set the field.
     */
	public void setIdioma(String idioma)
	{
            _idioma = idioma;
    }

	/**
	 * Get the field.
	 */
	public String getCalendarImage()
	{
        return _calendarImage;
	}
	
	/**
     * Set the field.
     */
	public void setCalendarImage(String calendarImage)
		{
            _calendarImage = calendarImage;
        }
	
	/**
	 * Get the field.
	 */
	public String getValue()
	    {
            return getDate();
	    }

	/**
     * Set the field.
     */
	public void setValue(String _value)
		{
            setDate(_value);
        }
	
	public boolean getShowYearNavigator()
	{
		return _showYearNavigator;	
	}

	/**
     * Set the field.
     */
	public void setShowYearNavigator(boolean showYearNavigator)
		{
		   _showYearNavigator = showYearNavigator;
        }
	
}
