package p01.exe.ejie.search;

import java.util.Iterator;
import java.util.List;

/**
 * Clase para representar los parametros de búsqueda de muchos tipos.
 */
public class SearchParameter
{
  // public class variables
  public static final int OPERATOR_EQ =   0;
  /**
   * Together with OPERATOR_EQ, these values index _operatorDefs, so they must stay 0 to 9 in the
   * same order as that array. For example, OPERATOR_LIKE = 6 selects "LIKE". A value outside the
   * range makes toString and getDescription throw ArrayIndexOutOfBoundsException for single-value
   * parameters.
   */
  public static final int OPERATOR_NEQ =  1;
  public static final int OPERATOR_GT =   2;
  public static final int OPERATOR_GTE =  3;
  public static final int OPERATOR_LT =   4;
  public static final int OPERATOR_LTE =  5;
  public static final int OPERATOR_LIKE = 6;
  public static final int OPERATOR_BETWEEN = 7;
  public static final int OPERATOR_ANY = 8;
  public static final int OPERATOR_ALL = 9;


  // Definición de operadores
  private static final String _operatorDefs[] = {
      "=", "<>", ">", ">=", "<", "<=", "LIKE", "BETWEEN",
      "ANY", "ALL"};

// public instance variables

  /**
   * El código del parametro de búsqueda
   */
  public String name;

  /**
   * La descripción del parametro de búsqueda
   */
  public String description;

  /**
   * Operador a aplicar a losvalores del parametro de búsqueda
   */
  public int operator;
  
  /**
   * Valor del parametro de búsqueda.
   */
  public Object value;

  // constructors

  public SearchParameter() {}

  /**
   * Constructor que inicializa el parametro de búsqueda con los campos código
   * y descripción.
   *
   *@param nombre nombre del parametro de búsqueda.
   *@param descripcion descripción del parametro.
   */
  public SearchParameter(String nombre, String descripcion)
  {
    // The name must be non-empty. A null description falls back to the name, and the operator
    // defaults to OPERATOR_EQ.
    if (nombre == null || nombre.length() <= 0)
      throw new IllegalArgumentException("Error en el constructor del objeto SearchParameter: Uno de los parametros de entrada no es valido");
    this.name = nombre;
    this.description = descripcion;
    if (this.description == null)
      this.description = nombre;

    this.operator = SearchParameter.OPERATOR_EQ;
  }

  /**
   * Constructor que inicializa el parametro de búsqueda con el tipo de operador
   *
   *@param nombre nombre del parametro de búsqueda.
   *@param descripcion descripción del parametro.
   *@param tipoOperador operador a aplicar al valor del parametro.
   */
  public SearchParameter(String nombre, String descripcion, int tipoOperador)
  {
    // tipoOperador is stored without a range check.
    this(nombre, descripcion);
    this.operator = tipoOperador;
  }

  /**
   * Constructor que inicializa el parametro de búsqueda con el tipo
   * de operador y el valor ( en este caso cadena)
   *
   *@param nombre nombre del parametro de búsqueda.
   *@param descripcion descripción del parametro.
   *@param tipoOperador operador a aplicar al valor del parametro.
   *@param valor valor del parametro.
   */
  public SearchParameter(String nombre, String descripcion, int tipoOperador, String valor)
  {
    this(nombre, descripcion, tipoOperador);
    // Only the value field is filled and code stays null. getValue therefore quotes this string,
    // and getDescription returns it unquoted.
    this.value = new SearchParameterValue(valor);
  }

  /**
   * Constructor que inicializa el parametro de búsqueda con el tipo
   * de operador y valor compuesto del parametro.
   *
   *@param nombre nombre del parametro de búsqueda.
   *@param descripcion descripción del parametro.
   *@param tipoOperador operador a aplicar al valor del parametro.
   *@param codigo código del valor del parametro.
   *@param descValor descripción del valor del parametro.
   */
  public SearchParameter(String nombre, String descripcion, int tipoOperador, String codigo, String descValor)
  {
    this(nombre, descripcion, tipoOperador);
    // codigo becomes the value's code and descValor its value field.
    this.value = new SearchParameterValue(codigo, descValor);
  }
  
  /**
   * Constructor que inicializa el parametro de búsqueda con el tipo
   * de operador y una lista del tipo SearchParameterValue.
   *
   *@param nombre nombre del parametro de búsqueda.
   *@param descripcion descripción del parametro.
   *@param tipoOperador operador a aplicar al valor del parametro.
   *@param lista lista del tipo SearchParameterValue.
   */
  public SearchParameter(String nombre, String descripcion, int tipoOperador, List lista)
  {
    this(nombre, descripcion, tipoOperador);
    // The list is stored by reference, so later changes to it appear in the output. Its elements
    // must be SearchParameterValue objects or the casts below throw ClassCastException.
    this.value = lista;
  }

  /**
   * Devuelve una cadena con el código del parametro y el valor.
   */
  public String toString()
  {
    String contenidoValor = null;
    if (name == null || value == null)
      return null;
    // Si el valor del parametro es un objeto de tipo SearchParameterValue
    if (value instanceof SearchParameterValue) {
      contenidoValor = ((SearchParameterValue)value).getValue();
      if (contenidoValor != null) {
        // Name "parametroText", OPERATOR_EQ and value "2" give "parametroText = '2'".
        contenidoValor = name + " " + _operatorDefs[operator] + " " + contenidoValor;
        return contenidoValor;
      }
    } else if (value instanceof List) {
      // Si el valor del parametro es una lista, se recorre toda y se
      // concatenan todos los valores
      String listado = "";
      String v = null;
      // A list always uses " = ", whatever the operator. Values 25 and 35 give "parametroLista =
      // '25','35'". Elements with a null value are left out.
      for (Iterator ite = ((List)value).iterator(); ite.hasNext();) {
        SearchParameterValue param = (SearchParameterValue)ite.next();
        v = param.getValue();
        if (v != null) {
          // La coma va delante de cada valor salvo el primero, aunque el ultimo elemento no tenga valor
          if (listado.length() > 0)
            listado += ",";
          listado += v;
        }
      }
      // Si la lista de valores esta vacia, no se devuelve nada
      if (listado.length() == 0)
        return null;
      contenidoValor = name + " = " + listado;
      return contenidoValor;
    }
    // Reached when a single value has no usable content, or when the value is neither a
    // SearchParameterValue nor a List.
    return null;
  }

  /**
   * Devuelve una cadena con la descripción del parametro y el valor,
   * sin incluir el identificador del parametro.
   */
  public String getDescription()
  {
    String contenidoValor = null;
    if (this.name == null || this.value == null)
      return null;
    // The unquoted description is preferred over the quoted value. Code "23" with description
    // "Valor 23" gives "Parametro tipo combo, valor y descripción = Valor 23".
    if (this.value instanceof SearchParameterValue) {
      if (((SearchParameterValue)this.value).getDescription() != null)
        contenidoValor = ((SearchParameterValue)this.value).getDescription();
      else
        contenidoValor = ((SearchParameterValue)this.value).getValue();
      if (contenidoValor != null) {
        contenidoValor = this.description + " " + _operatorDefs[operator] + " " + contenidoValor;
        return contenidoValor;
      }
    } else if (value instanceof List) {
      String listado = "";
      String v = null;
      for (Iterator ite = ((List)value).iterator(); ite.hasNext();) {
        SearchParameterValue param = (SearchParameterValue)ite.next();
        // List elements use the quoted getValue, not their descriptions, so this output matches
        // toString apart from using the parameter description instead of the name.
        v = param.getValue();
        if (v != null) {
          // La coma va delante de cada valor salvo el primero, aunque el ultimo elemento no tenga valor
          if (listado.length() > 0)
            listado += ",";
          listado += v;
        }
      }
      // Si la lista de valores esta vacia, no se devuelve nada
      if (listado.length() == 0)
        return null;
      contenidoValor = this.description + " = " + listado;
      return contenidoValor;
    }
    return null;
  }
}
