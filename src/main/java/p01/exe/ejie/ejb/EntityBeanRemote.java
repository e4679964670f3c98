package p01.exe.ejie.ejb;

import javax.ejb.EJBObject;

/**
 * Interfaz remota común de los entity beans.
 */
public interface EntityBeanRemote extends EJBObject {
}
