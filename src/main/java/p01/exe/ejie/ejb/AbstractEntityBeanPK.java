package p01.exe.ejie.ejb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Clave primaria de un entity bean: dos claves son iguales si son de la misma clase y tienen los
 * mismos valores en todos sus campos públicos de instancia (también los de las subclases).
 */
public abstract class AbstractEntityBeanPK implements Serializable {

  public AbstractEntityBeanPK() {
  }

  private Object[] _valores() {
    Field[] campos = getClass().getFields();
    Object[] valores = new Object[campos.length];
    try {
      for (int i = 0; i < campos.length; i++)
        if (!Modifier.isStatic(campos[i].getModifiers()))
          valores[i] = campos[i].get(this);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return valores;
  }

  public boolean equals(Object otra) {
    return otra != null && otra.getClass() == getClass()
        && Arrays.equals(_valores(), ((AbstractEntityBeanPK) otra)._valores());
  }

  public int hashCode() {
    return Arrays.hashCode(_valores());
  }
}
