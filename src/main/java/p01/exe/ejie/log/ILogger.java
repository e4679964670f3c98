/*
 * Declares logging of a user name and process code, optionally with a client IP and a dataHora
 * text; every method may throw LogException.
 */
package p01.exe.ejie.log;

public interface ILogger {
    public void ipLog(String userName,String codProcess,String ipUserClient)
        throws LogException;
    public void ipLog(String userName,String codProcess,String ipUserClient,String dataHora)
        throws LogException;    
    public void log(String userName,String codProcess)
        throws LogException;
    public void log(String userName,String codProcess,String dataHora)
        throws LogException;
}
