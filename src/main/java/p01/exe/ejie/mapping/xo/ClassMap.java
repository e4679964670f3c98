package p01.exe.ejie.mapping.xo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.xmlbuilder.XMLNode;

/**
 * Mapeo de una clase: su nombre, su paquete, el elemento XML que la representa y sus miembros,
 * indexados por nombre de campo y por nombre XML (atributos y elementos por separado).
 */
public class ClassMap implements Serializable
{
	public String name;
	public String packageName;
	public String _tagName;
	public Map members;			// nombre de campo -> MemberMap (null hasta el primer miembro)
	public Map _xmlAttrMembers;	// nombre de atributo XML -> MemberMap
	public Map _xmlElemMembers;	// nombre de elemento XML -> MemberMap

	public ClassMap()
	{
	}

	public MemberMap getMemberFromXMLElement(String xmlName)
	{
		return _xmlElemMembers == null ? null : (MemberMap)_xmlElemMembers.get(xmlName);
	}

	public MemberMap getMemberFromXMLAttribute(String xmlName)
	{
		return _xmlAttrMembers == null ? null : (MemberMap)_xmlAttrMembers.get(xmlName);
	}

	/**
	 * El miembro marcado isOID, o null si no lo hay.
	 */
	public MemberMap getOIDMember()
	{
		if (members != null)
			for (Iterator it = members.values().iterator(); it.hasNext();)
			{
				MemberMap member = (MemberMap)it.next();
				if (member.isOID) return member;
			}
		return null;
	}

	/**
	 * La definición de la clase en el formato del documento de mapeo.
	 */
	public String toXML()
	{
		XMLNode node = new XMLNode("class");
		node.addAttribute("name", name);
		node.addAttribute("package", packageName);
		node.addAttribute("fromElement", _tagName);
		if (members != null)
			for (Iterator it = members.values().iterator(); it.hasNext();)
			{
				MemberMap member = (MemberMap)it.next();
				XMLNode memberNode = new XMLNode("member");
				memberNode.addAttribute("name", member.name);
				memberNode.addAttribute("dataType", member.dataTypeName);
				memberNode.addAttribute(getMemberFromXMLAttribute(member.xmlName) == member ? "fromAttribute" : "fromElement", member.xmlName);
				if (member.isCollection()) memberNode.addAttribute("collection", member.collectionName);
				if (member.isAssociated()) memberNode.addAttribute("association", XOMap.ASSOCIATION_DESCS[member.association]);
				if (member.isOID) memberNode.addAttribute("isOID", "true");
				if (member.isCDATA) memberNode.addAttribute("isCDATA", "true");
				if (member.customMarshaller != null) memberNode.addAttribute("customMarshaller", member.customMarshaller);
				node.addSubNode(memberNode);
			}
		return node.toString();
	}
}
