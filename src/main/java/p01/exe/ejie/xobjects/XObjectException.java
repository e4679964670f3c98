/*
 * EjieException subtype that copy and merge throw, with a message describing the failure.
 */
package p01.exe.ejie.xobjects;

import p01.exe.ejie.exceptions.EjieException;

public class XObjectException extends EjieException{

    public XObjectException(){}
    
    public XObjectException(String m){
        super(m);
    }

}
