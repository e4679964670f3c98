/*
 * Home for configuration entities keyed by oid together with oidPadre, offering create, key
 * lookup, findAll and findByParent.
 */
package p01.exe.ejie.ejb.config;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface DependentConfigCMPHome extends EJBHome
{
	public DependentConfigCMP create(DependentConfigVO vo) throws CreateException, RemoteException;
	public DependentConfigCMP findByPrimaryKey(DependentConfigPK voPk) throws FinderException, RemoteException;
	public Collection findAll() throws FinderException, RemoteException;   
	/**
	 * Filters on oidPadre alone, so it can return several entities that share that value.
	 */
	public Collection findByParent(String oidPadre) throws FinderException, RemoteException;   
}
