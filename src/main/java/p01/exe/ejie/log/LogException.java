/*
 * Log-package exception that passes an optional message to EjieException.
 */
package p01.exe.ejie.log;

public class LogException extends p01.exe.ejie.exceptions.EjieException{

    public LogException(){
        super();
    }

    public LogException( java.lang.String msg ){
        super( msg );
    }
}
