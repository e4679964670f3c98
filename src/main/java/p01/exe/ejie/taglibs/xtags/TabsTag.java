package p01.exe.ejie.taglibs.xtags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.TabData;
import p01.exe.ejie.util.StringUtils;

/**
 * Permite definir componentes HTML '&lt;tabsForm&gt;' dentro de los formularios XTags.
 */
public class TabsTag extends TagSupport
{
    private String _name;
    private String _menuPosition;
    
    /**
     * Package-private so nested TabTag instances can append to it. It is only non-null between
     * doStartTag and doEndTag.
     */
    List tabs;
    
    public TabsTag()
    {
        super();
        // release() restores these same defaults.
        _name = "p01Tabs";
        _menuPosition = "Left";
    }

    /**
     * Libera todos los recursos del Tag.
     */
    public void release()
    {
        super.release();

        _name = "p01Tabs";
        _menuPosition = "Left";
        
        tabs = null;
    }
    
    /**
     * Método invocado cuando el servidor encuentra la etiqueta inicio (y no es etiqueta vacía)
     */

    public int doStartTag()
    throws JspException
    {
        // A fresh list on each use, so tabs from an earlier use of a reused instance do not carry
        // over.
        tabs = new ArrayList();
        //Se procesan los tags 'tab' anidados
        return EVAL_BODY_INCLUDE;
    }


    /**
     * Método invocado cuando el servidor encuentra la etiqueta de fin. Se ejecuta inmediatamente antes
     * de liberar las instancias del Tag.
     */
    public int doEndTag()
        throws JspException
    {
        //Generamos el html de los menús y javascript asociado
        ResponseUtils.write(super.pageContext, _composeHtml());
        
        //Liberamos el arraList
        tabs = null;

        //Continuamos el siguiente proceso
        return EVAL_PAGE;
    }

    private String _composeHtml()
    {
        StringBuffer output;
        
        output = new StringBuffer();
        
    	    // The ids and the script object name are all built from the same capitalized name, so
    	    // several tab groups on one page need different names.
    	    output.append("<div id='tabs" +StringUtils.capitalizeFirstLetter(_name)+ "'>\r\n");
	    	    output.append("<table align='center' width='100%'>\r\n");

	    	    // setMenuPosition only stores one of these four words, so exactly one branch runs.
	    	    // The checks ignore case because the setter keeps the caller's case.
	    	    if(_menuPosition.equalsIgnoreCase("Left"))
	    	    {
	    	        // Left and Right put the menu and panels side by side in one row. Top and
	    	        // Bottom give each its own row.
	    	        output.append("\t<tr valign='top'>\r\n");
	    	            output.append(_composeMenuHtml());
	    	            output.append(_composeTabsHtml());
	    	        output.append("\t</tr>\r\n");
	    	    }
	    	    else if(_menuPosition.equalsIgnoreCase("Right"))
	    	    {
	    	        output.append("\t<tr valign='top'>\r\n");
	    	            output.append(_composeTabsHtml());
	    	            output.append(_composeMenuHtml());
	    	        output.append("\t</tr>\r\n");
	    	    }
	    	    else if(_menuPosition.equalsIgnoreCase("Top"))
	    	    {
	    	        output.append("\t<tr valign='top'>\r\n");
	    	            output.append(_composeMenuHtml());
	    	        output.append("\t</tr>\r\n");
	    	        output.append("\t<tr valign='top'>\r\n");
	    	            output.append(_composeTabsHtml());
	    	        output.append("\t</tr>\r\n");
	    	    }
	    	    else if(_menuPosition.equalsIgnoreCase("Bottom"))
	    	    {
                output.append("\t<tr valign='top'>\r\n");
                    output.append(_composeTabsHtml());
                output.append("\t</tr>\r\n");
                output.append("\t<tr valign='top'>\r\n");
                    output.append(_composeMenuHtml());
                output.append("\t</tr>\r\n");
	    	    }
	    	    
    	        output.append("\t</table>\r\n");
	    output.append("</div>\r\n");
	    

        output.append( _composeJavaScript() );
	    
        
        return output.toString();
    }
    
    private String _composeMenuHtml()
    {
        String menuWidth;
        String id;
        StringBuffer output;
        
        TabData tabData;
        
        output = new StringBuffer();

        // A side menu takes 10% of the row, while a top or bottom menu spans all of it.
        menuWidth = "10%";
        if(_menuPosition.equalsIgnoreCase("Top") || _menuPosition.equalsIgnoreCase("Bottom"))
        {
            menuWidth = "100%";
        }
        
    	output.append("<td width='" +menuWidth+ "'>\r\n");
    	    output.append("\t<table width='100px' class='p01TabsMenuBox'>\r\n");
    	    for(Iterator it=tabs.iterator(); it.hasNext(); )
    	    {
    	        tabData = (TabData)it.next();
    	        
    	        // The id and the selectTab argument use the same capitalized tab name as
    	        // _composeTabsHtml and _composeJavaScript, so the script can pair links with
    	        // panels.
    	        id = "menu" +StringUtils.capitalizeFirstLetter(_name)+ StringUtils.capitalizeFirstLetter(tabData.name);
    	        output.append("\t\t<tr align='left' ><td><a id='" +id+ "' class='p01TabsMenuOptHigh' href='#' onClick='oTabs" +StringUtils.capitalizeFirstLetter(_name)+ ".selectTab(\"" +StringUtils.capitalizeFirstLetter(tabData.name)+ "\")'>" +tabData.menuText+ "</a></td></tr>\r\n");
    	    }
    	    output.append("\t</table>\r\n");
    	output.append("</td>\r\n");

        return output.toString();
    }
    
    private String _composeTabsHtml()
    {
        String id;
        StringBuffer output;

        TabData tabData;
        
        output = new StringBuffer();
        
    	output.append("<td width='100%'>\r\n");
    	//Bucle de generacion de los tabs
    		output.append("\t<table width='100%'>\r\n");
    		for(Iterator it=tabs.iterator(); it.hasNext(); )
    		{
    	        tabData = (TabData)it.next();
    	        
    	        id = "tab" +StringUtils.capitalizeFirstLetter(_name)+ StringUtils.capitalizeFirstLetter(tabData.name);
    	        // tabHtml is the tab's rendered body, so it is inserted without escaping.
    	        output.append("\t\t<tr id='" +id+ "'><td>" + tabData.tabHtml + "</td></tr>\r\n");
    		}
    		output.append("\t</table>\r\n");
    	output.append("</td>\r\n");
    	//Final de la generacion de los tabs
    	

        return output.toString();
    }
    
    private String _composeJavaScript()
    {
        StringBuffer output;
        
        StringBuffer tabsListBuff;
        TabData tabData;
        
        String objName;
        
        //Lista de argumentos para el objeto 'Tabs'
        tabsListBuff = new StringBuffer();
        //Nombre del grupo de tabs
        tabsListBuff.append("'" + StringUtils.capitalizeFirstLetter(_name) + "'");
        
        // The group name always comes first in the argument list, followed by the tab names in the
        // order they were added.
        tabsListBuff.append(",");

        //Nombres de cada tab
    	for(Iterator it=tabs.iterator(); it.hasNext(); )
    	{
            tabData = (TabData)it.next();
            
            tabsListBuff.append("'"+StringUtils.capitalizeFirstLetter(tabData.name)+"'");
            if(it.hasNext()) tabsListBuff.append(",");
    	}
    	
        //Escribimos el 'script'
        output = new StringBuffer();
        output.append("<script>\r\n");
        
        objName = "oTabs" + StringUtils.capitalizeFirstLetter(_name);
        
        output.append("\tvar " + objName + " = new Tabs(" + tabsListBuff.toString()+ ");\r\n");
    
        // The first tab is selected on load. With no tabs, no selectTab call is written.
        if(tabs.size() > 0)
        {
            output.append("\t"+objName+".selectTab('" +StringUtils.capitalizeFirstLetter(((TabData)tabs.get(0)).name)+ "');\r\n");
        }
        output.append("</script>\r\n");
    
        return output.toString();
    }
    
    /**
     * Recupera lo valor informado del parámetro 'name'.
     * 
     * @return Valor informado.
     */
    public String getName(){return _name;}
    
    /**
     * Establece el valor del parámetro 'name'. 
     * Identificador del tabs
     * 
     * @param name Valor a establecer
     */
    public void setName(String name){_name = name;}
    
    /**
     * Recupera lo valor informado del parámetro 'menuPosition'.
     * 
     * @return Valor informado.
     */
    public String getMenuPosition(){return _menuPosition;}
    
    /**
     * Establece el valor del parámetro 'menuPosition'. 
     * Posicion donde aparecera el menú
     * 
     * @param menuPosition Valor a establecer
     */
    public void setMenuPosition(String menuPosition)
    {
        // Null or unknown values fall back to Left, which keeps _composeHtml's branches
        // exhaustive.
        if(menuPosition == null) _menuPosition = "Left";
        else
        {
            if(   (menuPosition.equalsIgnoreCase("Top")) 
               || (menuPosition.equalsIgnoreCase("Bottom"))
               || (menuPosition.equalsIgnoreCase("Left"))
               || (menuPosition.equalsIgnoreCase("Right")))
            {
                _menuPosition = menuPosition;
            }
            else _menuPosition = "Left";
        }
    }
}
