/*
 * Remote view of the configuration entity bean, through which clients read and set its oid and
 * read its XML text.
 */
package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;

import p01.exe.ejie.ejb.EntityBeanRemote;

public interface ConfigCMP extends EntityBeanRemote
{
	public String getOid() throws RemoteException;
	public void setOid(String oid) throws RemoteException;

	public String getConfigXML() throws RemoteException;
}
