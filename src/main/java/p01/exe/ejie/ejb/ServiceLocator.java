/*
 * Keeps one ServiceLocator, built in a static initializer around a JNDI InitialContext, and uses
 * it to reach EJBs. getHome looks up a home interface by JNDI name and narrows it to the requested
 * class. getId and getService are inverses: getId serializes an EJB's Handle into a String with
 * one char per byte, and getService reads that String back into a Handle and asks it for the EJB
 * object.
 */
package p01.exe.ejie.ejb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import p01.exe.ejie.util.SysLog;

/**
* Singleton que localiza EJBs a través del contexto JNDI.
*/
public class ServiceLocator {
  /**
   * This stays null when the constructor fails, because the static block only logs the error.
   */
  private static ServiceLocator _locator = null;
  InitialContext jndiContext = null;

  private ServiceLocator () throws ServiceLocatorException {
    try {
      jndiContext = new InitialContext();
    }catch (NamingException ne) {
      throw new ServiceLocatorException("Error al inicializar el Contexto JNDI"
                                        , ne);
    }
  }
  static {
    try {
      _locator = new ServiceLocator ();
    }catch (ServiceLocatorException sle) {
      SysLog.logLine (SysLog.EXCEPTION, "p01", "ejb"
                      , "No se ha podido crear el singleton ServiceLocator: " +
                      sle.toString ());
    }
  }

  /**
  * Obtiene la instancia del service locator disponible para el Aplic.
  */
  public static ServiceLocator getInstance () {
    // Returns null if the static initializer could not build the locator, so callers get null
    // rather than an exception.
    return _locator;
  }

  /**
  * Obtiene el service proporcionado por <em>id</em>. Es el identificador de
  * objeto para el EJBBean.
  */
  public EJBObject getService (String id) throws ServiceLocatorException {
    if (id == null)
      throw new ServiceLocatorException ("No se ha definido el identificador " +
                                         "del objeto a obtener");
    try {
      ObjectInputStream ois;
      // ISO-8859-1 turns each char back into the byte that getId stored, so an id from getId
      // deserializes unchanged. Any stream or cast failure is wrapped in a ServiceLocatorException
      // below.
      byte buf[] = id.getBytes (StandardCharsets.ISO_8859_1);
      ByteArrayInputStream bais = new ByteArrayInputStream (buf);
      ois = new ObjectInputStream (bais);
      Handle h = (Handle) ois.readObject ();
      return h.getEJBObject ();
    }catch (Exception e) {
      throw new ServiceLocatorException ("Error al encontrar el ejb '" +
          id + "'", e);
    }
  }

  /**
  * Obtiene el identificador de objeto para el EBJBean al que representa
  * <em>theObject</em>.
  */
  protected String getId (EJBObject theObject) throws ServiceLocatorException {
    try {
      Handle h = theObject.getHandle ();
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      ObjectOutputStream oos = new ObjectOutputStream (baos);
      oos.writeObject (h);
      // Flushing and closing first ensures all serialized bytes are in baos before they are
      // copied.
      oos.flush ();
      oos.close ();
      return new String (baos.toByteArray (), StandardCharsets.ISO_8859_1);
    }catch (RemoteException re) {
      throw new ServiceLocatorException (re);
    }catch (IOException ie) {
      throw new ServiceLocatorException (ie);
    }
  }

  /**
  * Obtiene el objeto EBJBean para el nombre JNDI
  * <em>jndiName</em> y que es del tipo <em>ejbClass</em>.
  */
  public EJBHome getHome (String jndiName, Class ejbClass) throws
      ServiceLocatorException {
    try {
      SysLog.logLine (SysLog.DEBUG, "p01", "ejb", "Localizando el ejb '" +
                      jndiName + "' de la clase '" + ejbClass.getName () + "'");
      // Creates a context if none is held.
      if (jndiContext == null)
        jndiContext = new InitialContext();
      // narrow converts the looked-up remote reference to ejbClass, which RMI-IIOP requires in
      // place of a plain cast.
      return (EJBHome)PortableRemoteObject.narrow
          (jndiContext.lookup(jndiName), ejbClass);
    }catch (NamingException e) {
      throw new ServiceLocatorException ("No se encuentra el ejb '"
                                         + jndiName + "'", e);
    }
  }
}
