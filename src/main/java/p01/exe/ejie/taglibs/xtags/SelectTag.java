package p01.exe.ejie.taglibs.xtags;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTag;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

/**
 * Permite definir componentes HTML '&lt;select&gt;' dentro de los formularios XTags.
 */
public class SelectTag extends BaseXTagWithEvents
{
    private String _defaultOption;
    private Map _options;
    private String _keySrcPropertyName;
    private String _valueSrcPropertyName;
    private String _firstOption;
    private Object _selectedOptions;
    private int _selectedIndex;
    private String _multiple;
    private String _valueXMLElemName;
    private boolean _valueIsAttribute;
    private String _keyXMLElemName;
    private boolean _keyIsAttribute;
    
    public SelectTag()
    {
        super();
        
        // The type id 30 must match the one passed to the XTag built in doEndTag, or the
        // registered XTag will not match this tag.
        super._tagType = Constants.TAG_SELECT;
        
        // release() resets these three fields to these same values, so a reused instance starts
        // like a new one.
        _selectedIndex = -7821;
        _valueIsAttribute = false;
        _keyIsAttribute = true;
    }

    /**
     * Libera todos los recursos del Tag.
     */
    public void release()
    {
        super.release();

         // Every field goes back to its constructor value. Keep this list in step with the field
         // list and the constructor.
         _defaultOption = null;
        _options = null;
        _keySrcPropertyName = null;
        _valueSrcPropertyName = null;
        _firstOption = null;
        _selectedOptions = null;
        _selectedIndex = -7821;
        _multiple = null;
        _valueXMLElemName = null;
        _valueIsAttribute = false;
        _keyXMLElemName = null;
        _keyIsAttribute = true;
    }
    
    /**
     * Método invocado cuando el servidor encuentra la etiqueta de inicio (y no es etiqueta vacía)
     */
    public  int doStartTag()
    throws JspException
    {
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags",
                       "Abriendo XTAG:Select '" + _fullPathName + "'");

        //Escribimos texto al http 
        //  No escribimos el tag de cierre '</select>' porque pueden existir subtags que serán evaluados a continuación y
        //      éstos pueden añadir contenido al select. Se utiliza el método 'doEndTag()' para escribir la etiqueta de cierre.
        if (_generateHTML) 
        {
            ResponseUtils.write(pageContext, _composeSelectTag());
        }
        
        //Se evalúa el cuerpo del tag almacenándolo en un buffer
        return EVAL_BODY_BUFFERED;
    }
    
    /**
     * Builds the opening <select>, its attributes and all options. Options follow the iteration
     * order of the options map and come after firstOption, if set. Keys and texts are
     * HTML-escaped; firstOption is written as given.
     */
    private String _composeSelectTag()
        throws JspException
    {
        Iterator itOptions;
        Object    objKey;
        Object    objText;
        String    key;
        String    text;
        StringBuffer output;
        
        output = new StringBuffer();
        //Escribimos inicio del tag
        output.append("<select");
        
        //Atributos 
        output.append(_prepareXTagAttrs());    //Atributos necesarios para el control del XTag
        output.append(_prepareCommonAttrs());
        // Any non-null value, even "false", turns on multiple selection, both in the HTML and in
        // the selection checks below.
        if(_multiple != null) output.append(" multiple=\"true\"");  //Atributo específico de 'Select'
        output.append(_prepareNavigationAttrs());
        output.append(_prepareStyles());
        output.append(_prepareEventHandlers());
        
        output.append(">");
        //Primera opción
        if(_firstOption != null) output.append("<option>" + _firstOption + "</option>");
        //Otras opciones
        if(_options != null)
        {
            //Iteramos sobre el Map
            itOptions = _options.keySet().iterator();
            while(itOptions.hasNext())
            {
                objKey  = itOptions.next();
                objText = _options.get(objKey);
                // Keys and values may be Strings or objects whose public fields are named by
                // keySrcPropertyName and valueSrcPropertyName; see _obtainString.
                key = _obtainString(objKey, _keySrcPropertyName);
                text  = _obtainString(objText, _valueSrcPropertyName);

                //Añadimos opción al tag
                output.append("<option");
                
                //Añadimos el valor de la opción
                if(key == null) output.append(" value=\"" + null + "\"");
                else            output.append(" value=\"" + StringUtils.filterChars(key, XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars) + "\"");
                //Comprobamos si debe estar seleccionada
                if((key != null) && (_selectedOptions != null || _defaultOption != null))
                {
                    // In multiple mode the selection must be a List. Anything else clears the
                    // field itself, so until it is set again only defaultOption can mark options.
                    if(_multiple != null)
                    {
                        //Las opciones elegidas deben venir en una lista
                        if(!(_selectedOptions instanceof List)) _selectedOptions = null;
                        
                        // List membership uses equals, so it is case-sensitive, while
                        // defaultOption matches ignoring case. Either match marks the option.
                        if(   (((List)_selectedOptions) != null)
                           && (((List)_selectedOptions).contains(key))
                           || ((_defaultOption != null) && key.equalsIgnoreCase(_defaultOption)))
                        {
                            output.append(" selected=\'selected\'");
                        }
                    }
                    else
                    {
                        //La opción elegida debe venir como texto
                        if(!(_selectedOptions instanceof String)) _selectedOptions = null;
                        
                        // In single mode the selection must be a String and is compared ignoring
                        // case. defaultOption also selects, so with both set two options may be
                        // marked.
                        if( (_selectedOptions != null) && (((String)_selectedOptions).equalsIgnoreCase(key))
                            || (_defaultOption != null) && key.equalsIgnoreCase(_defaultOption))
                        {
                            output.append(" selected=\"selected\"");
                        }
                    }
                }
                output.append(">");
                output.append(StringUtils.filterChars(text, XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars));
                output.append("</option>");
            }
        }
        
        return output.toString();
    }
    
    /**
     * Returns the object itself when it is a String. Otherwise it reads the public field named
     * propertyName by reflection and casts it to String. A null object or null propertyName throws
     * NullPointerException, and a non-String field value throws ClassCastException. A missing or
     * inaccessible field becomes JspTagException.
     */
    private String _obtainString(Object object, String propertyName)
        throws JspTagException
    {
        String result;
        
        try
        {
            if(object instanceof String)
            {
                result = (String)object;
            }
            else
            {
                result = (String)object.getClass().getField(propertyName).get(object);
            }
        }
        catch(NoSuchFieldException ex)
        {
            throw new JspTagException(EjieException.composeText("No se puede listar el objeto, no se encuentra el miembro "+propertyName+" en la clase "+object.getClass().getName())+" "+ex.toString());
        }
        catch(IllegalAccessException ex)
        {
            throw new JspTagException(EjieException.composeText("No se puede listar el objeto, acceso ilegal al miembro "+propertyName+" de la clase "+object.getClass().getName())+" "+ex.toString());
        }
        
        return result;
    }

    /**
     * Realiza el procesado del cuerpo del tag.
     */
    public int doAfterBody()
        throws JspException
    {
        //Obtenemos el texto del 'body'
        try
        {
            //Escribimos el cuerpo del tag
            bodyContent.getEnclosingWriter().println(getBodyContent().getString());
            //E inmediatamente lo escribimos al http
            bodyContent.writeOut(pageContext.getOut());

            SysLog.logLine(SysLog.DEBUG, "p01", "xTags",
                           getBodyContent().getString());
        }
        catch(IOException ex)
        {
            // I/O failures while copying the body out are rethrown as JspTagException.
            throw new JspTagException(EjieException.composeText("Error al escribir el tag 'Select': "+ex.toString()));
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
        SysLog.logLine(SysLog.DEBUG, "p01", "xTags",
                       "Cerrando XTAG:Select '" + _fullPathName + "'");

        //Cerramos el tag
        if (_generateHTML) ResponseUtils.write(pageContext, "</select>");
        
        //Registramos el XTag
        if(_generateJS)
        {
            //Los atributos se registran directamente; en otro caso se crea el XTag con sus hijos
            if(_isAttribute)
            {
                // Attribute selects are registered as they are, without key or text children.
                _registerChildTag();
            }
            else
            {
                // The key child is always added and is named "cod" unless keyXMLElemName is set.
                // The text child is added only when valueXMLElemName is set.
                XTag tmpXTag = new XTag(getXmlElemName(), _fullPathName, Constants.TAG_SELECT, _check, _isAttribute, _isCDATA);

                //Creamos el tag 'selectKey'
                tmpXTag.addChildXTag(getKeyXMLElemName(), "-key-", Constants.TAG_VIRTUAL, null, _keyIsAttribute, false);
                //Creamos el tag 'selectText'
                if (getValueXMLElemName() != null) tmpXTag.addChildXTag (getValueXMLElemName(), "-selectText-", Constants.TAG_VIRTUAL, null, _valueIsAttribute, false);
    
                _registerChildTag(tmpXTag);
            }
        }
            
        
        return EVAL_PAGE;
    }
    
    /**
     * Recupera lo valor informado del parámetro 'multiple'.
     * 
     * @return Valor informado.
     */
    public String getMultiple(){return _multiple;}
    
    /**
     * Establece el valor del parámetro 'multiple'.
     * Indica que se puede seleccionar más de una opción.
     * 
     * @param multiple Valor a establecer
     */
    public void setMultiple(String multiple){_multiple = multiple;}
    
    /**
     * Recupera lo valor informado del parámetro 'defaultOption'.
     * 
     * @return Valor informado.
     */
    public String getDefaultOption(){return _defaultOption;}
    
    /**
     * Establece el valor del parámetro 'defaultOption'.
     * Indica la opción que se marca como seleccionada por defecto.
     * 
     * @param defaultOption Valor a establecer
     */
    public void setDefaultOption(String defaultOption){_defaultOption = defaultOption;}

    /**
     * Recupera lo valor informado del parámetro 'options'.
     * 
     * @return Valor informado.
     */
    public Map getOptions(){return _options;}
    
    /**
     * Establece el valor del parámetro 'options'.
     * 
     * @param options Valor a establecer
     */
    public void setOptions(Map options){_options = options;}

    /**
     * Recupera lo valor informado del parámetro 'keySrcPropertyName'.
     * 
     * @return Valor informado.
     */
    public String getKeySrcPropertyName(){return _keySrcPropertyName;}
    
    /**
     * Establece el valor del parámetro 'keySrcPropertyName'.
     * Nombre de la propiedad a utilizar como 'key'.
     * 
     * @param keySrcPropertyName Valor a establecer
     */
    public void setKeySrcPropertyName(String keySrcPropertyName){_keySrcPropertyName = keySrcPropertyName;}

    /**
     * Recupera lo valor informado del parámetro 'valueSrcPropertyName'.
     * 
     * @return Valor informado.
     */
    public String getValueSrcPropertyName(){return _valueSrcPropertyName;}
    
    /**
     * Establece el valor del parámetro 'valueSrcPropertyName'.
     * Nombre de la propiedad a utilizar como 'value'.
     * 
     * @param valueSrcPropertyName Valor a establecer
     */
    public void setValueSrcPropertyName(String valueSrcPropertyName){_valueSrcPropertyName = valueSrcPropertyName;}
    
    /**
     * Recupera lo valor informado del parámetro 'firstOption'.
     * 
     * @return Valor informado.
     */
    public String getFirstOption(){return _firstOption;}
    
    /**
     * Establece el valor del parámetro 'firstOption'.
     * Texto a mostrar para una opción global que aparece antes de todas las demás.
     * 
     * @param firstOption Valor a establecer
     */
    public void setFirstOption(String firstOption){_firstOption = firstOption;}
    
    /**
     * Recupera lo valor informado del parámetro 'selectedOptions'.
     * 
     * @return Valor informado.
     */
    public Object getSelectedOptions(){return _selectedOptions;}
    
    /**
     * Establece el valor del parámetro 'selectedOptions'.
     * Indicamos las opciones que tiene el select elegidas.
     * 
     * @param selectedOptions Valor a establecer
     */
    public void setSelectedOptions(Object selectedOptions){_selectedOptions = selectedOptions;}
    
    /**
     * Recupera lo valor informado del parámetro 'selectedIndex'.
     * 
     * @return Valor informado.
     */
    public int getSelectedIndex(){return _selectedIndex;}
    
    /**
     * Establece el valor del parámetro 'selectedIndex'.
     * 
     * @param selectedIndex Valor a establecer
     */
    public void setSelectedIndex(int selectedIndex){_selectedIndex = selectedIndex;}
    
    /**
     * Recupera lo valor informado del parámetro 'valueXMLElemName'.
     * 
     * @return Valor informado.
     */
    public String getValueXMLElemName(){return _valueXMLElemName;}
    
    /**
     * Establece el valor del parámetro 'valueXMLElemName'. 
     * 
     * @param valueXMLElemName Valor a establecer
     */
    public void setValueXMLElemName(String valueXMLElemName){_valueXMLElemName = valueXMLElemName;}
    
    /**
     * Recupera lo valor informado del parámetro 'valueIsAttribute'.
     * 
     * @return Valor informado.
     */
    public boolean getValueIsAttribute(){return _valueIsAttribute;}
    
    /**
     * Establece el valor del parámetro 'valueIsAttribute'. 
     * Establece si los valores 'text' de los tags hijos serán atributos o contenido.
     * 
     * @param valueIsAttribute Valor a establecer
     */
    public void setValueIsAttribute(boolean valueIsAttribute){_valueIsAttribute = valueIsAttribute;}
    
    /**
     * Recupera lo valor informado del parámetro 'keyXMLElemName'.
     * 
     * @return Valor informado.
     */
    public String getKeyXMLElemName(){if(_keyXMLElemName == null){return "cod";}else{return _keyXMLElemName;}}
    
    /**
     * Establece el valor del parámetro 'keyXMLElemName'.
     * Atributo alternativo donde almacenar el valor 'key' en el '*xml'.
     * 
     * @param keyXMLElemName Valor a establecer
     */
    public void setKeyXMLElemName(String keyXMLElemName){_keyXMLElemName = keyXMLElemName;}
    
    /**
     * Recupera lo valor informado del parámetro 'keyIsAttribute'.
     * 
     * @return Valor informado.
     */
    public boolean getKeyIsAttribute(){return _keyIsAttribute;}
    
    /**
     * Establece el valor del parámetro 'keyIsAttribute'. 
     * Establece si los valores 'key' de los tags hijos serán atributos o contenido.
     * 
     * @param keyIsAttribute Valor a establecer
     */
    public void setKeyIsAttribute(boolean keyIsAttribute){_keyIsAttribute = keyIsAttribute;}
}
