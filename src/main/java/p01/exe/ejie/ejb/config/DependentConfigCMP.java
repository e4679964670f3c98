/*
 * Remote view of a configuration entity that also exposes an oidPadre value.
 */
package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;

public interface DependentConfigCMP extends ConfigCMP
{
	public String getOidPadre() throws RemoteException;
	public void setOidPadre(String oidPadre) throws RemoteException;
}
