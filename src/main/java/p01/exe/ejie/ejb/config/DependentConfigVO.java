/*
 * Adds oidPadre to ConfigVO; DependentConfigCMPBean.ejbLoad uses it together with oid to select
 * the row.
 */
package p01.exe.ejie.ejb.config;

public class DependentConfigVO extends ConfigVO
{
	public String oidPadre;

	public String getOidPadre() {return oidPadre;}
	public void setOidPadre(String oidPadre) {setMember("oidPadre",oidPadre);}
}
