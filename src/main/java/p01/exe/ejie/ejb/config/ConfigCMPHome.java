/*
 * Home through which clients create a configuration entity from a ConfigVO, find one by its
 * ConfigPK key, or fetch all of them as a collection.
 */
package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface ConfigCMPHome extends EJBHome
{
	public ConfigCMP create(ConfigVO vo) throws CreateException, RemoteException;
	public ConfigCMP findByPrimaryKey(ConfigPK voPk) throws FinderException, RemoteException;
	public Collection findAll() throws FinderException, RemoteException;   
}
