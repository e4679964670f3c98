package p01.exe.ejie.ejb;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Objeto de valor de un entity bean: sus campos públicos son los datos del bean, que es una
 * subclase del objeto de valor.
 */
public abstract class AbstractVO implements Serializable {
  /** Hay cambios sin guardar. */
  protected boolean isModified = false;

  /**
   * Da valor al campo público indicado y marca el objeto como modificado.
   */
  protected void setMember(String field, Object value) {
    try {
      getClass().getField(field).set(this, value);
      isModified = true;
    } catch (Exception e) {
      throw new IllegalArgumentException(EjieException.composeText("No se puede dar valor al campo '" + field + "': " + e.toString()));
    }
  }

  /**
   * Copia en este objeto los campos públicos (de instancia) del objeto de valor dado.
   */
  protected void copyData(AbstractVO vo) {
    Field[] campos = vo.getClass().getFields();
    try {
      for (int i = 0; i < campos.length; i++)
        if (!Modifier.isStatic(campos[i].getModifiers()))
          campos[i].set(this, campos[i].get(vo));
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(EjieException.composeText("No se pueden copiar los datos: " + e.toString()));
    }
    isModified = true;
  }
}
