/*
 * Data holder for an oid and its configuration XML, which ConfigCMPBean inherits as its state.
 */
package p01.exe.ejie.ejb.config;

import p01.exe.ejie.ejb.AbstractVO;

public class ConfigVO extends AbstractVO
{
	public String oid;
	public String xmlConfiguracion;

	public String getOid() {return oid;}
	public void setOid(String oid) {setMember("oid",oid);}

	/**
	 * There is no setter for the XML; ejbLoad fills it from the database.
	 */
	public String getConfigXML() {return xmlConfiguracion;}
}
