/*
 * Plain stand-in for the XLNets interpreter (n38i.exe), which cannot be had here: only what
 * p01.exe.xlnets.N38APIWrapper calls. It is not an XLNets server.
 */
package n38i.exe.n38APIInterpreteParserEJB;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import n38i.exe.N38Excepcion;
import n38i.exe.N38ParametrosInterprete;

import org.w3c.dom.Document;

public interface N38APIInterpreteParser extends EJBObject {
	Document n38Peticion(N38ParametrosInterprete peticion) throws N38Excepcion, RemoteException;
}
