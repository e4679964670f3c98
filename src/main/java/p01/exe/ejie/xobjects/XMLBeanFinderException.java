/*
 * EjieException subtype that can be built with or without a message text.
 */
package p01.exe.ejie.xobjects;

import p01.exe.ejie.exceptions.EjieException;

public class XMLBeanFinderException extends EjieException {
    
    public XMLBeanFinderException(){}
    
    public XMLBeanFinderException(String m){
        super(m);
    }
        
}
