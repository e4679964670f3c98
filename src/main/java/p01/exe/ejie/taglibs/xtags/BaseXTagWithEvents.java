/*
 * Holds the navigation, event-handler, style and title values that a JSP xtag receives through its
 * setters, and turns them into HTML attribute text for a subclass to add to its own element. Each
 * _prepare... method builds a string of pairs, each starting with a space, in the form
 * name="value". It appends only attributes whose field is non-null, or true for the two flags, so
 * a tag with nothing set yields an empty string. Title, accesskey, tabindex and class are escaped
 * on output, while style and the on... handlers are written exactly as their setters stored them.
 * release puts every field back to its declared default after the parent's reset.
 */
package p01.exe.ejie.taglibs.xtags;

import p01.exe.ejie.taglibs.util.TagLibsUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;

/**
 * Clase base para cualquier <code>xtag</code> que genera atributos de eventos
 * (<i>onclick</i>, <i>onmouseover</i>, ...), de navegación y de estilos.
 */
public abstract class BaseXTagWithEvents extends BaseXTag
{
	/**
	 * accesskey and tabindex are kept as plain strings; tabindex is not checked to be numeric,
	 * only escaped when written.
	 */
	protected String _accesskey = null;
	protected String _tabindex = null;
	/**
	 * Each handler field holds the script text returned by TagLibsUtils.fixQuotations in its
	 * setter; null means the attribute is left out.
	 */
	protected String _onclick = null;
	protected String _ondblclick = null;
	protected String _onmouseover = null;
	protected String _onmouseout = null;
	protected String _onmousemove = null;
	protected String _onmousedown = null;
	protected String _onmouseup = null;
	protected String _onkeydown = null;
	protected String _onkeyup = null;
	protected String _onkeypress = null;
	protected String _onselect = null;
	protected String _onchange = null;
	protected String _onblur = null;
	protected String _onfocus = null;
	/**
	 * Both flags default to false and produce an attribute only when true, written in the
	 * disabled="disabled" form.
	 */
	protected boolean _disabled = false;
	protected boolean _readonly = false;
	protected String _style = null;
	protected String _styleClass = null;
  
  /**
   * Stored without quote adjustment; _prepareCommonAttrs escapes it instead.
   */
  protected String _title = null;

	public void release()
	{
		// The parent reset runs first; then each field here goes back to its declared value, so a
		// reused handler renders the same as a new one.
		super.release();
		
		_accesskey= null;
		_tabindex= null;
		_onclick= null;
		_ondblclick= null;
		_onmouseover= null;
		_onmouseout= null;
		_onmousemove= null;
		_onmousedown= null;
		_onmouseup= null;
		_onkeydown= null;
		_onkeyup= null;
		_onkeypress= null;
		_onselect= null;
		_onchange= null;
		_onblur= null;
		_onfocus= null;
		_disabled= false;
		_readonly= false;
		_style= null;
		_styleClass= null;
		_title = null;
	}

   /**
    * Returns a title attribute only when _title is non-null, with the value passed through
    * _escapeAttr, and otherwise an empty string.
    */
   protected String _prepareCommonAttrs()
   {
      StringBuffer sbTmp = new StringBuffer();
      if (_title!=null)
         sbTmp.append(" title=\""+_escapeAttr(_title)+"\"");
      return(sbTmp.toString());
   }
   /**
    * Uses StringUtils.filterChars to replace each character listed in
    * XTagConstants.htmlToEscapeChars with its counterpart in htmlEscapedChars; callers test for
    * null before calling.
    */
   private static String _escapeAttr(String value)
   {
      return(StringUtils.filterChars(value,
         XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars));
   }
   /**
    * accesskey comes before tabindex; for example, accesskey "s" and tabindex "3" give
    * accesskey="s" tabindex="3", and if both are null the result is empty.
    */
   protected String _prepareNavigationAttrs()
   {
      StringBuffer sbTmp = new StringBuffer();
      if (_accesskey!=null)
         sbTmp.append(" accesskey=\""+_escapeAttr(_accesskey)+"\"");
      if (_tabindex!=null)
         sbTmp.append(" tabindex=\""+_escapeAttr(_tabindex)+"\"");
      return(sbTmp.toString());
   }
   /**
    * style is written as stored, with quotes already adjusted by setStyle, and class is escaped
    * here; style always comes before class.
    */
   protected String _prepareStyles()
   {
      StringBuffer sbTmp = new StringBuffer();
      
      // Si contiene estilos, se escriben
      if (_style!=null)
         sbTmp.append(" style=\""+_style+"\"");
      
      if (_styleClass!=null)
         sbTmp.append(" class=\""+_escapeAttr(_styleClass)+"\"");
   
      return(sbTmp.toString());
   }
	
	/**
	 * Handlers are written in a fixed order (click, double-click, the mouse events, the key
	 * events, select, change, blur, focus), whatever order the JSP set them in, followed by
	 * disabled and readonly. For example, only _onclick "go()" plus _disabled true gives
	 * onclick="go()" disabled="disabled".
	 */
	protected String _prepareEventHandlers()
	{
		StringBuffer sbTmp = new StringBuffer();
		if (_onclick!=null)
			sbTmp.append(" onclick=\""+_onclick+"\"");
		if (_ondblclick!=null)
			sbTmp.append(" ondblclick=\""+_ondblclick+"\"");
		if (_onmouseover!=null)
			sbTmp.append(" onmouseover=\""+_onmouseover+"\"");
		if (_onmouseout!=null)
			sbTmp.append(" onmouseout=\""+_onmouseout+"\"");
		if (_onmousemove!=null)
			sbTmp.append(" onmousemove=\""+_onmousemove+"\"");
		if (_onmousedown!=null)
			sbTmp.append(" onmousedown=\""+_onmousedown+"\"");
		if (_onmouseup!=null)
			sbTmp.append(" onmouseup=\""+_onmouseup+"\"");
		if (_onkeydown!=null)
			sbTmp.append(" onkeydown=\""+_onkeydown+"\"");
		if (_onkeyup!=null)
			sbTmp.append(" onkeyup=\""+_onkeyup+"\"");
		if (_onkeypress!=null)
			sbTmp.append(" onkeypress=\""+_onkeypress+"\"");
		if (_onselect!=null)
			sbTmp.append(" onselect=\""+_onselect+"\"");
		if (_onchange!=null)
			sbTmp.append(" onchange=\""+_onchange+"\"");
		if (_onblur!=null)
			sbTmp.append(" onblur=\""+_onblur+"\"");
		if (_onfocus!=null)
			sbTmp.append(" onfocus=\""+_onfocus+"\"");
		
		if (_disabled)
			sbTmp.append(" disabled=\"disabled\"");
		if (_readonly)
			sbTmp.append(" readonly=\"readonly\"");
		
		return(sbTmp.toString());
	}
  
  // Propiedades accesskey, onclick, ... -----------------------
  public void setAccesskey(String accesskey)
  {
  	_accesskey= accesskey;
  }
  public String getAccesskey()
  {
  	return(_accesskey);
  }
  public void setTabindex(String tabindex)
  {
  	_tabindex = tabindex;
  }
  public String getTabindex()
  {
  	return(_tabindex);
  }
  public void setOnclick(String onclick)
  {
  	// Each on... setter stores the result of fixQuotations, so the matching getter returns the
  	// adjusted text rather than the argument.
  	_onclick = TagLibsUtils.fixQuotations(onclick);
  }
  public String getOnclick()
  {
  	return(_onclick);
  }
  public void setOndblclick(String ondblclick)
  {
  	_ondblclick = TagLibsUtils.fixQuotations(ondblclick);
  }
  public String getOndblclick()
  {
  	return(_ondblclick);
  }
  public void setOnmousedown(String onmousedown)
  {
  	_onmousedown = TagLibsUtils.fixQuotations(onmousedown);
  }
  public String getOnmousedown()
  {
  	return(_onmousedown);
  }
  public void setOnmouseup(String onmouseup)
  {
  	_onmouseup = TagLibsUtils.fixQuotations(onmouseup);
  }
  public String getOnmouseup()
  {
  	return(_onmouseup);
  }
  public void setOnmousemove(String onmousemove)
  {
  	_onmousemove = TagLibsUtils.fixQuotations(onmousemove);
  }
  public String getOnmousemove()
  {
  	return(_onmousemove);
  }
  public void setOnmouseover(String onmouseover)
  {
  	_onmouseover = TagLibsUtils.fixQuotations(onmouseover);
  }
  public String getOnmouseover()
  {
  	return(_onmouseover);
  }
  public void setOnmouseout(String onmouseout)
  {
  	_onmouseout = TagLibsUtils.fixQuotations(onmouseout);
  }
  public String getOnmouseout()
  {
  	return(_onmouseout);
  }
  public void setOnkeydown(String onkeydown)
  {
  	_onkeydown = TagLibsUtils.fixQuotations(onkeydown);
  }
  public String getOnkeydown()
  {
  	return(_onkeydown);
  }
  public void setOnkeyup(String onkeyup)
  {
  	_onkeyup = TagLibsUtils.fixQuotations(onkeyup);
  }
  public String getOnkeyup()
  {
  	return(_onkeyup);
  }
  public void setOnkeypress(String onkeypress)
  {
  	_onkeypress = TagLibsUtils.fixQuotations(onkeypress);
  }
  public String getOnkeypress()
  {
  	return(_onkeypress);
  }
  public void setOnchange(String onchange)
  {
  	_onchange = TagLibsUtils.fixQuotations(onchange);
  }
  public String getOnchange()
  {
  	return(_onchange);
  }
  public void setOnselect(String onselect)
  {
  	_onselect = TagLibsUtils.fixQuotations(onselect);
  }
  public String getOnselect()
  {
  	return(_onselect);
  }
  public void setOnblur(String onblur)
  {
  	_onblur = TagLibsUtils.fixQuotations(onblur);
  }
  public String getOnblur()
  {
  	return(_onblur);
  }
  public void setOnfocus(String onfocus)
  {
  	_onfocus = TagLibsUtils.fixQuotations(onfocus);
  }
  public String getOnfocus()
  {
  	return(_onfocus);
  }
  /**
   * Primitive booleans have no unset state; false simply leaves the attribute out.
   */
  public void setDisabled(boolean disabled)
  {
  	_disabled = disabled;
  }
  public boolean getDisabled()
  {
  	return(_disabled);
  }
  public void setReadonly(boolean readonly)
  {
  	_readonly = readonly;
  }
  public boolean getReadonly()
  {
  	return(_readonly);
  }
  /**
   * Estilos especificados al XTag; se ajustan las comillas para
   * que sean válidos en el atributo HTML.
   *
   * @param style Estilos propios del <code>tag</code>
   */
  public void setStyle(String style)
  {
  	_style = TagLibsUtils.fixQuotations(style);
  }
  public String getStyle()
  {
  	return(_style);
  }
  /**
   * Clase de estilos especificada al XTag.
   *
   * @param styleClass Clase de estilos propios del <code>tag</code>
   */
  public void setStyleClass(String styleClass)
  {
  	// Unlike setStyle, no quote adjustment is made here; escaping happens on output in
  	// _prepareStyles.
  	_styleClass = styleClass;
  }
  public String getStyleClass()
  {
  	return(_styleClass);
  }
  public String getTitle()
  {
    return(_title);
  }
  /**
   * The parameter has the same name as the field, which is why the assignment needs this.
   */
  public void setTitle(String _title)
  {
    this._title = _title;
  }
  
}
