package p01.exe.ejie.util.xtree;

import java.util.ArrayList;
import java.util.List;

import p01.exe.ejie.axis.AxisElement;

/**
 * Árbol de elementos de un eje de catálogo: cada nodo tiene un AxisElement y sus nodos hijos.
 */
public class XTree
{
  private AxisElement element;

  private List children = new ArrayList();

  public XTree(AxisElement element)
  {
    this.element = element;
  }

  public AxisElement getElement()
  {
    return element;
  }

  /**
   * A&ntilde;ade un hijo al final y lo devuelve.
   */
  public XTree addChild(XTree child)
  {
    children.add(child);
    return child;
  }

  /**
   * Los hijos en el orden en que se a&ntilde;adieron (lista vac&iacute;a en una hoja).
   */
  public List getChildren()
  {
    return children;
  }
}
