package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.xtags.objects.TabData;

/**
 * Permite definir una opción de menú dentro del tag 'tabs' de los formularios XTags.
 */
public class TabTag extends BodyTagSupport
{
    private String _name;
    private String _menuText;
    
    
    public TabTag()
    {
        super();
    }

    /**
     * Libera todos los recursos del Tag.
     */
    public void release()
    {
        super.release();
        
         // Resets both attributes so a reused instance does not keep the previous tab's name or
         // text.
         _name = null;
        _menuText = null;
    }
    
    /**
     * Método invocado cuando el servidor encuentra la etiqueta inicio (y no es etiqueta vacía)
     */

    public  int doStartTag()
    throws JspException
    {
        //No escribimos en el html; el cuerpo se almacena para el tag 'tabs'
        return EVAL_BODY_BUFFERED;
    }

 
    /**
     * Realiza el procesado del cuerpo del tag.
     */
    public int doAfterBody()
        throws JspException
    {
        TabData tabData;
        TabsTag tabsTag;
        
        
        // The body is only buffered here and never written. TabsTag prints it inside its own table
        // in doEndTag.
        tabData=new TabData();
        tabData.name = _name;
        tabData.menuText = _menuText;

        tabData.tabHtml = getBodyContent().getString();

        try{
            tabsTag = (TabsTag)findAncestorWithClass(this, TabsTag.class);
            if( tabsTag==null )
                throw new JspTagException( EjieException.composeText( "Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente" ) );
            // An unnamed tab takes its position as its name. The third tab added gets "2", since
            // size() is read before the add.
            if( tabData.name == null )
                tabData.name = Integer.toString(tabsTag.tabs.size());
            // A tab without menuText still gets a visible menu entry.
            if( tabData.menuText == null )
                tabData.menuText = "-menuText no definido-";

            tabsTag.tabs.add(tabData);
        }
        catch(ClassCastException ex){
            // A missing enclosing 'tabs', or any ClassCastException or NullPointerException in
            // this block, gives the same message.
            throw new JspTagException( EjieException.composeText( "Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente" ) );
        }
        catch(NullPointerException ex){
            throw new JspTagException( EjieException.composeText( "Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente" ) );
        }
        
        //Continuamos con el siguiente proceso
        return SKIP_BODY;
    }

    /**
     * Método invocado cuando el servidor encuentra la etiqueta de fin. Se ejecuta inmediatamente antes
     * de liberar las instancias del Tag.
     */
    public  int doEndTag()
        throws JspException
    {
        //Continuamos el siguiente proceso
        return EVAL_PAGE;
    }
    
    /**
     * Recupera lo valor informado del parámetro 'name'.
     * 
     * @return Valor informado.
     */
    public String getName(){return _name;}
    
    /**
     * Establece el valor del parámetro 'name'. 
     * Identificador del tab
     * 
     * @param name Valor a establecer
     */
    public void setName(String name){_name = name;}
    
    /**
     * Recupera lo valor informado del parámetro 'menuText'.
     * 
     * @return Valor informado.
     */
    public String getMenuText(){return _menuText;}
    
    /**
     * Establece el valor del parámetro 'menuText'. 
     * Texto para el menú del tab
     * 
     * @param menuText Valor a establecer
     */
    public void setMenuText(String menuText){_menuText = menuText;}
}
