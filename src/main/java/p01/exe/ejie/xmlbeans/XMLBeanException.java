/*
 * Exception raised by this package's reflective copy and merge and by its SQL helper, carrying
 * only a message.
 */
package p01.exe.ejie.xmlbeans;

import p01.exe.ejie.exceptions.EjieException;

public class XMLBeanException extends EjieException
{
	
	public XMLBeanException()
    {
    }
    
    /**
     * Constructor
     * @param str mensaje
     */
    public XMLBeanException(String str)
    {
    	super(str);
    }

}
