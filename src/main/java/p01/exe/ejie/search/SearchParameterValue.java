package p01.exe.ejie.search;

/**
 * Clase para representar los datos de un parametro búsqueda que no tenga
 * un valor concreto.
 */
public class SearchParameterValue {
    // public instance variables

    /**
     * El valor/código del valor del parametro de búsqueda
     */
    public String code = null;

    /**
     * La descripción del valor del parametro de búsqueda. Si no se asigna
     * y se accede a la descripción se obtendrá el valor/código del parametro.
     */
    public String value = null;

    // constructors
    public SearchParameterValue() { }

    /**
     * Crea un nuevo elemento de tipo SearchParameterValue con el valor o
     * código indicado como parámetro.
     *
     * @param valor el valor del parametro.
     */
    public SearchParameterValue(String valor)
    {
        // Only value is set and code stays null. getValue then quotes this string, and
        // getDescription returns it as is.
        this.value = valor;
    }

    /**
     * Crea un nuevo elemento de tipo SearchParameterValue con el valor y
     * la descripción indicada por parámetro.
     *
     * @param codigo el código del valor del parametro.
     * @param valor la descripcion del valor del parametro.
     */
    public SearchParameterValue(String codigo, String valor)
    {
        // The first argument fills code and the second fills value. getValue returns the quoted
        // code whenever the code is non-empty, so "25" gives "'25'". Quotes inside the code are
        // not altered.
        this.code = codigo;
        this.value = valor;
    }

    /**
     * Devuelve el valor del parametro.
     *
     * @return el valor del parametro.
     */
    public String getValue()
    {
        // primero se valida el campo código, y si tiene algún contenido se utiliza
        if (this.code != null && this.code.length() > 0)
            return "'" + this.code + "'";

        // si el campo código está vacío usamos el objeto valor
        if (this.value != null && this.value.length() > 0)
            return "'" + this.value + "'";
        // Reached when both code and value are null or empty. SearchParameter treats this null as
        // having no value to print.
        return null;
    }

    /**
     * Se devuelve la descripción del parametro, si esta asignada se devuelve
     * directamente, sino se devuelve el código del parametro de búsqueda.
     *
     * @return la descripción del parametro.
     */
    public String getDescription()
    {
        // primero se valida el campo valor, y si tiene algún contenido se utiliza
        if (this.value != null)
            return this.value;

        // si el campo valor está vacío usamos objeto código
        if (this.code != null)
            return this.code;

        // si los objetos están vacíos se devuelve una cadena vacía.
        return "";
    }
}
