package p01.exe.ejie.ejb;

import java.io.Serializable;

/**
* Expresa la clave primaria para un Enterprise Bean.
*/
public class EntityBeanPK extends AbstractEntityBeanPK
    implements Serializable {

  /**
  *  Identificador de objeto garantizado único.
  */
  public String oid;

  public EntityBeanPK () {
    super ();
  }
  public EntityBeanPK (String oid) {
    super ();
    this.oid = oid;
  }
}
