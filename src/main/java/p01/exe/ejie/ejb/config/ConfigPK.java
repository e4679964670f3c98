/*
 * Primary key of the configuration entity, holding only the oid. ConfigCMPBean.ejbCreate builds
 * one from the oid it has just copied from the incoming VO.
 */
package p01.exe.ejie.ejb.config;

import java.io.Serializable;

import p01.exe.ejie.ejb.AbstractEntityBeanPK;

public class ConfigPK extends AbstractEntityBeanPK implements Serializable 
{
    /**
     * Public, so subclasses such as DependentConfigPK assign it directly; it stays null with the
     * no-argument constructor.
     */
    public String oid;

    //--------------------------------------------------------------
    // public ConfigPK() 
    //--------------------------------------------------------------
    /**
     * Constructor por defecto
     *
     */
    public ConfigPK() 
    {
    }//--------------------------------------------------------------

    //-----------------------------------------------------------
    // public ConfigPK(String oid) 
    //-----------------------------------------------------------
    /**
     * Constructor con el OID
     *
     * @param oid OID
     */
    public ConfigPK(String oid) 
    {
        // Stored as given; a null oid is not rejected.
        this.oid = oid;
    }//----------------------------------------------------------
}
