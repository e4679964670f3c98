package p01.exe.ejie.rpcdispatcher;

import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.util.FifoMap;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Esta clase representa una funcion RPC: su nombre y sus parametros.
 *
 */
public class RPCFunction
{
	/** El nombre de la funcion */
	private String name = null;
	/** Parametros */
	private Map params = null;
	

	/**
	 * Constructor
	 */
	
	public RPCFunction (
	)
	{
	}
	
	/**
	 * Constructor
	 *
	 * @param name Nombre del metodo
	 */
	
	public RPCFunction (
		String name
	)
	{
		this.name = name;
	}
	
	/**
	 * Agrega un parametro a la funcion
	 */
	 
	public RPCParameter putParameter (
		RPCParameter rpcParameter
	)
	{
		if (params == null)
		{
			params = new FifoMap ();
		}
		// Parameters are keyed by name. Adding one with an existing name replaces it and returns
		// the replaced parameter; otherwise null is returned.
		return ((RPCParameter) params.put (rpcParameter.getName (),rpcParameter));
	}
	
	/**
	 * Devuelve el rpcParameter con el nombre indicado
	 */
	 
	public RPCParameter getParameter (
		String paramName
	)
	{
		if (params == null)
		{
			return (null);
		}
		return ((RPCParameter) params.get (paramName));
	}
	
	/**
	 * Devuelve el valor del parametro con el nombre indicado
	 */
	 
	public Object getParameterValue (
		String paramName
	)
	{
		if (params == null)
		{
			return (null);
		}
		// Gives null both when the parameter is absent and when its value is null.
		Object ret = (RPCParameter) params.get (paramName);
		if (ret == null)
		{
			return (null);
		}
		else
		{
			return ((RPCParameter) ret).getValue ();
		}
	}

	
	/**
	 * Devuelve la lista de parametros
	 */
	public Map getParameters (
	)
	{
		if (params == null)
		{
			return (null);
		}
		else
		{
			// The internal map itself is returned, so changes made through it alter this
			// function's parameters.
			return (params);
		}
	}
	
	/**
	 * Cambia el nombre del metodo
	 */
	
	public void setName (
		String name
	)
	{
		this.name = name;
	}
	
	/**
	 * Devuelve el nombre del metodo
	 */
	
	public String getName (
	)
	{
		return (name == null ? "" : name);
	}
	
	/**
	 * Devuelve un array de clases correspondiente a los tipos de parametros.
	 * Los codigos de tipo son los asignados en RPCParameter.setDataType.
	 */
	
	public Class[] getParameterTypesArray (
	)
	{
		if (params != null)
		{
			// Slots follow params.values() iteration, as in getParameterValuesArray, so the two
			// arrays match index by index. A code with no branch here, such as -1 for an
			// unrecognised type, leaves its slot null.
			Class[] classes = new Class[params.size ()];
			
			int i = 0, code;
			RPCParameter rpcParameter;
			
			for (Iterator e = params.values ().iterator (); e.hasNext (); i++)
			{
				rpcParameter = (RPCParameter) e.next ();
				code = rpcParameter.getDataTypeCode ();
				if (code == RPCConstants.DATATYPE_String)
				{
					// Wrapper Class objects are looked up once and cached in the static fields
					// below. The lower-case codes map to primitive types instead.
					classes[i] = stringClass == null ? (stringClass = classForName ("java.lang.String")) : stringClass;
				}
				else if (code == RPCConstants.DATATYPE_Integer)
				{
					classes[i] = integerClass == null ? (integerClass = classForName ("java.lang.Integer")) : integerClass;
				}
				else if (code == RPCConstants.DATATYPE_int)
				{
					classes[i] = Integer.TYPE;
				}
				else if (code == RPCConstants.DATATYPE_Double)
				{
					classes[i] = doubleClass == null ? (doubleClass = classForName ("java.lang.Double")) : doubleClass;
				}
				else if (code == RPCConstants.DATATYPE_double)
				{
					classes[i] = Double.TYPE;
				}
				else if (code == RPCConstants.DATATYPE_Long)
				{
					classes[i] = longClass == null ? (longClass = classForName ("java.lang.Long")) : longClass;
				}
				else if (code == RPCConstants.DATATYPE_long)
				{
					classes[i] = Long.TYPE;
				}
				else if (code == RPCConstants.DATATYPE_Float)
				{
					classes[i] = floatClass == null ? (floatClass = classForName ("java.lang.Float")) : floatClass;
				}
				else if (code == RPCConstants.DATATYPE_float)
				{
					classes[i] = Float.TYPE;
				}
				else if (code == RPCConstants.DATATYPE_Boolean)
				{
					classes[i] = Boolean.class;
				}
				else if (code == RPCConstants.DATATYPE_boolean)
				{
					classes[i] = Boolean.TYPE;
				}
				else if (code == RPCConstants.DATATYPE_XML)
				{
					// DATATYPE_XML is carried as a plain String.
					classes[i] = stringClass == null ? (stringClass = classForName ("java.lang.String")) : stringClass;
				}
			}
			return (classes);
		}
		else
		{
			return (null);
		}
	}
	
	/**
	 * Devuelve un array de objetos correspondiente a los valores de los parametros
	 */
	
	public Object[] getParameterValuesArray (
	)
	{
		if (params != null)
		{
			Object[] objects = new Object[params.size ()];
			int i = 0;
			
			for (Iterator e = params.values ().iterator (); e.hasNext (); i++)
			{
				objects[i] = ((RPCParameter) e.next ()).getValue ();
			}
			return (objects);
		}
		else
		{
			return (null);
		}
	}
	
	/** 
	 * Devuelve el codigo java script local para la funcion
	 */
	
	public String getJavaScript (
	)
	{
		StringBuffer sb = new StringBuffer (); // String Buffer that will store JavaScript
		
		// The parameter loop below rebuilds p plus the capitalised key. That is the same form
		// RPCParameter.getJavaScript uses to declare each variable, so addParam refers to the
		// variables appended just before.
		String fIdentifier = "f"+StringUtils.capitalizeFirstLetter (name);

		// Codigo de la funcion
		sb.append ("var "+fIdentifier+" = new FunctionElement('"+name+"');\r\n");

		// Parametros
		if (params != null)
		{
			// Lista de parametros
			for (Iterator e = params.values ().iterator (); e.hasNext ();)
			{
				sb.append (((RPCParameter) e.next ()).getJavaScript ());
			}
			
			// Vector de parametros
			String pIdentifier;
			
			for (Iterator e = params.keySet ().iterator (); e.hasNext ();)
			{
				pIdentifier = "p"+StringUtils.capitalizeFirstLetter ((String) e.next ());
				
				sb.append (fIdentifier+".addParam("+pIdentifier+");\r\n;");
			}
		}
		
		// Devuelve lo solicitado
		return (sb.toString ());
	}
	
	/**
	 * Retorna un XML en forma de objeto
	 *		
	 * @return objeto XML con los datos del function
	 */
	
	XMLNode getXMLNode (
	)
	{
		XMLNode node = new XMLNode ("function");

		node.addAttribute ("name",name);

		// Agrega los parametros si hay
		if (params != null)
		{
			for (Iterator it = params.values ().iterator (); it.hasNext ();)
			{
				RPCParameter rpcParam = (RPCParameter) it.next ();
				node.addSubNode (rpcParam.getXMLNode ());
			}
		}
		
		// Retorna el nodo resultante
		return (node);
	}
	
	/**
	 * Retorna un XML con los datos del objeto
	 *		
	 * @return String con los datos del objeto listos para ser transportados
	 */
	
	public String toXML (
	)
	{
		return (getXMLNode ().toString ());
	}
	
	/** 
	 * Genera una cadena con la signatura del metodo, similar a las especificaciones javadoc
	 *
	 * @return signatura del metodo
	 */
	 
	public String getSignature (
	)
	{
		String s = "";
		
		if (name != null)
		{
			s += name + "( ";
		}

		if (params != null)
		{
			RPCParameter rdp = null;
			int c = 0;
			
			for (Iterator e = params.values ().iterator (); e.hasNext (); )
			{
				rdp = (RPCParameter) e.next();
				if (c++ != 0)
				{
					s += ",";
				}
				// XML parameters are shown as String-XML because their value is carried as a
				// String.
				if (rdp.getDataTypeCode () == RPCConstants.DATATYPE_XML)
				{
					s += "String-XML "+rdp.getName ();
				}
				else
				{
					s += rdp.getDataType ()+" "+rdp.getName ();
				}
			}
		}
		
		s += " )";
		
		return (s);
	}
	
	/** 
	 * Genera una cadena con la signatura del metodo, distinta a la signatura. toString tiene mayor
	 * detalle porque muestra contenido
	 *
	 * @return signatura del metodo
	 */
	 
	public String toString (
	)
	{
		String s = "";
		
		if (name != null)
		{
			s += name + "( ";
		}

		if (params != null)
		{
			RPCParameter rdp = null;
			int c = 0;
			
			for (Iterator e = params.values ().iterator (); e.hasNext (); )
			{
				rdp = (RPCParameter) e.next();
				if (c++ != 0)
				{
					s += ",";
				}
				s += rdp.toString ();
			}
		}
		
		s += " )";
		
		return (s);
	}

    private static Class classForName (
		String name
	)
	{
        try
		{
                return Class.forName (name);
        }
		catch (ClassNotFoundException ex)
		{
                // A missing class becomes an unchecked error, so getParameterTypesArray needs no
                // throws clause.
                throw new NoClassDefFoundError (ex.getMessage ());
        }
	}
	
    static Class stringClass;
    static Class integerClass;
    static Class doubleClass;
    static Class longClass;
    static Class floatClass;
}
