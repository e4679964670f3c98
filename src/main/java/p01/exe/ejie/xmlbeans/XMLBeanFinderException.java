/*
 * More specific XMLBeanException with the same two constructors, so callers can catch it
 * separately.
 */
package p01.exe.ejie.xmlbeans;

public class XMLBeanFinderException extends XMLBeanException
{
	
	public XMLBeanFinderException()
    {
    }
    
    /**
     * Constructor
     * @param str mensaje
     */
    public XMLBeanFinderException(String str)
    {
    	super(str);
    }

}
