/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe.n38APIInterpreteParserEJB;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface N38APIInterpreteParserHome extends EJBHome {
	N38APIInterpreteParser create() throws CreateException, RemoteException;
}
