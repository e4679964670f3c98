package p01.exe.ejie.rpcdispatcher;

import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Esta clase maneja un parametro de una llamada RPC.
 *
 */
 
public class RPCParameter
{
	/** El nombre del parametro */
	private String name = null;
	/** El tipo del rpcParameter */
	private String dataType = null;
	/** Codigo del tipo de dato correspondiente */
	private int dataTypeCode = -1;
	/** Valor del rpcParameter */
	private Object value = null;
	

	/**
	 * Constructor
	 */
	
	public RPCParameter (
	)
	{
	}
	
	/**
	 * Constructor parametrizable
	 *
	 */
	public RPCParameter (
		String name,
		String dataType
		) 
	{
		this.name = name;
		setDataType (dataType);
		value=null;
	}

	/**
	 * Constructor parametrizable que convierte el valor indicado al tipo de dato
	 *
	 */
	public RPCParameter (
		String name, 
		String dataType, 
		String strValue
		) 
	throws RPCException
	{
		this.name = name;
		// setDataType must run before setValue, because the conversion is chosen by dataTypeCode.
		setDataType (dataType);
		setValue (strValue);
	}
	
	/**
	 * Cambia el nombre del rpcParameter
	 * 
	 */
	
	public void setName (
		String name
	)
	{
		this.name = name;
	}

	/**
	 * Devuelve el nombre del rpcParameter
	 * 
	 */
	
	public String getName (
	)
	{
		return (name == null ? "" : name);
	}
	
	/**
	 * Cambia el tipo del rpcParameter y asigna el codigo de tipo correspondiente
	 * 
	 */
	
	public void setDataType (
		String dataType
	)
	{
		this.dataType = dataType;
		
		// Names are case-sensitive: capitalised names are wrapper types and lower-case names are
		// primitives. An unrecognised name keeps the previous code, which is -1 on a fresh
		// parameter. A null dataType throws NullPointerException.
		if (dataType.equals ("String"))
		{
			dataTypeCode = RPCConstants.DATATYPE_String;
		}
		else if (dataType.equals ("Double"))
		{
			dataTypeCode = RPCConstants.DATATYPE_Double;
		}
		else if (dataType.equals ("double"))
		{ 
			dataTypeCode = RPCConstants.DATATYPE_double;
		}
		else if (dataType.equals ("Integer"))
		{
			dataTypeCode = RPCConstants.DATATYPE_Integer;
		}
		else if (dataType.equals ("int"))
		{
			dataTypeCode = RPCConstants.DATATYPE_int;
		}
		else if (dataType.equals ("Float"))
		{
			dataTypeCode = RPCConstants.DATATYPE_Float;
		}
		else if (dataType.equals ("float"))
		{
			dataTypeCode = RPCConstants.DATATYPE_float;
		}
		else if (dataType.equals ("Long"))
		{
			dataTypeCode = RPCConstants.DATATYPE_Long;
		}
		else if (dataType.equals ("long"))
		{
			dataTypeCode = RPCConstants.DATATYPE_long;
		}
		else if (dataType.equals ("Boolean"))
		{
			dataTypeCode = RPCConstants.DATATYPE_Boolean;
		}
		else if (dataType.equals ("boolean"))
		{
			dataTypeCode = RPCConstants.DATATYPE_boolean;
		}
		else if (dataType.equals ("XML"))
		{
			dataTypeCode = RPCConstants.DATATYPE_XML;
		}
	}
	
	/**
	 * Devuelve el nombre del tipo de dato del rpcParameter
	 * 
	 */
	
	public String getDataType (
	)
	{
		return (dataType == null ? "" : dataType);
	}
	
	/**
	 * Devuelve el codigo del tipo de dato del rpcParameter
	 * 
	 */
	
	public int getDataTypeCode (
	)
	{
		return (dataTypeCode);
	}
	
	/**
	 * Cambia el valor del rpcParameter
	 * 
	 */
	
	public void setValue (
		String strValue
	) throws RPCException
	{

		try
		{
			// strValue must not be null. The literal null gives a null value for String, XML and
			// wrapper types, but zero for primitives. For example, "null" as int gives 0, and as
			// Integer gives null.
			if (dataTypeCode == RPCConstants.DATATYPE_String)
			{
				value = (strValue.equals ("null") ? null : strValue);
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_Double)
			{
				value = (strValue.equals ("null") ? null : new Double(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_double)
			{
				value =  (strValue.equals ("null") ? new Double(0.0) : new Double(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_Integer)
			{
				value = (strValue.equals ("null") ? null : new Integer(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_int)
			{
				value =  (strValue.equals ("null") ? new Integer(0) : new Integer(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_Float)
			{
				value = (strValue.equals ("null") ? null : new Float(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_float)
			{
				value =  (strValue.equals ("null") ? new Float(0.0F) : new Float(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_Long)
			{
				value = ( strValue.equals ("null") ? null : new Long(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_long)
			{
				value =  (strValue.equals ("null") ? new Long(0L) : new Long(strValue));
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_Boolean ||
					dataTypeCode == RPCConstants.DATATYPE_boolean)
			{
				// Only the exact string true gives true. Anything else, including null or TRUE,
				// gives false.
				if (strValue.equals ("true"))
				{
					value =  new Boolean(true);
				}
				else
				{
					value =  new Boolean(false);
				}
			}
			else if (dataTypeCode == RPCConstants.DATATYPE_XML)
			{
				value = (strValue.equals ("null") ? null : strValue);
			}
		}
		catch (NumberFormatException ex)
		{
			// Only number format failures are wrapped. The message carries the offending string
			// and the declared type.
			throw (new RPCException ("La cadena suministrada como valor del parametro ("+strValue+") no puede convertirse al tipo de datos del parametro ("+dataType+"): "+ex.toString ()));
		}
	}
	
	/**
	 * Devuelve el valor del rpcParameter
	 * 
	 */
	
	public Object getValue (
	)
	{
		return (value);
	}
	
	/** 
	 * Devuelve el codigo java script local para rpcParameter
	 * 
	 */
	
	public String getJavaScript (
	)
	{ 
		StringBuffer sb = new StringBuffer(); // String Buffer that will store JavaScript

		// Codigo del rpcParameter
		// El valor va escapado dentro del literal JavaScript entre comillas simples
		sb.append ("var p"+StringUtils.capitalizeFirstLetter (name)+" = new Parameter('"+name+"','"+dataType+"','"+ (value == null ? "null" : StringUtils.filterChars (value.toString(), new char[] {'\\','\'','\r','\n','<'}, new String[] {"\\\\","\\'","\\r","\\n","\\x3C"}))+"');\r\n");

		// Retorna el resultado obtenido
		return (sb.toString());
	}  
	
	/**
	 * Retorna un XML en forma de objeto
	 *		
	 * @return objeto XML con los datos del parametro
	 */
	
	XMLNode getXMLNode (
	)
	{
		XMLNode node = new XMLNode ("param");
		node.addAttribute  ("name",name);
		node.addAttribute  ("type",dataType);
		// A null value is written as the text null, which setValue reads back as null for String,
		// XML and wrapper types. Only an XML value goes as markup; any other is escaped.
		String text = (value == null ? "null" : value.toString ());
		node.setNodeValue (dataTypeCode == RPCConstants.DATATYPE_XML ? text : StringUtils.filterChars (text, new char[] {'&','<'}, new String[] {"&amp;","&lt;"}));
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
	 * Retorna una cadena con la informacion del parametro
	 * 
	 * @return informacion del parametro
	 */
	public String toString (
	)
	{
		String result = "";
		
		if ( dataType != null )
		{
			result += " " + dataType;
		}
		if (name != null)
		{
			result += " " + name;
		}
		result += "=" + ( value != null ? value : "null" );

		return (result);
	}

}
