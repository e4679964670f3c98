package p01.exe.ejie.mapping.xo;

import java.io.Serializable;

/**
 * Mapeo de un miembro (campo público) de una clase: su tipo, su nombre en el XML y, si es una
 * colección o una asociación, de qué clase.
 */
public class MemberMap implements Serializable
{
	public String name;				// Nombre del campo en la clase
	public String xmlName;			// Nombre del atributo o elemento XML (fromAttribute / fromElement)
	public String dataTypeName;		// Tipo tal como se declara (Date(formato), nombre de clase...)
	public int dataType;			// Código XOMap.DATATYPE_*
	public String customMarshaller;	// Clase CustomMarshaller que convierte el miembro
	public int collection = -1;		// Código XOMap.COLLECTION_*, -1 si no es colección
	public String collectionName;
	public int association = -1;	// Código XOMap.ASSOCIATION_*, -1 si no es asociación
	public boolean isOID;
	public boolean isCDATA;
	public String getMethod;
	public String setMethod;
	public String createMethod;
	public ClassMap classMap;		// Mapeo de la clase del miembro (tipos objeto)

	public MemberMap()
	{
	}

	public boolean isCollection()
	{
		return collection != -1;
	}

	public boolean isAssociated()
	{
		return association != -1;
	}
}
