package p01.exe.ejie.ejb.config;

/**
 * Composite key: the oid inherited from ConfigPK plus the parent oid.
 */
public class DependentConfigPK extends ConfigPK 
{
    /**
     * Public and named like the bean field, as CMP key classes require.
     */
    public String oidPadre;

    //--------------------------------------------------------------
    // public DependentConfigPK() 
    //--------------------------------------------------------------
    /**
     * Constructor por defecto
     *
     */
    public DependentConfigPK() 
    {
    }//--------------------------------------------------------------

    //-----------------------------------------------------------
    // public DependentConfigPK(String oid, String oidPadre) 
    //-----------------------------------------------------------
    /**
     * Constructor con OID y OID Padre
     *
     * @param oid OID
     * @param oidPadre OID Padre
     */
    public DependentConfigPK(String oid, String oidPadre) 
    {
        this.oid = oid;
        // A key is only complete with both parts. Either one may still be null.
        this.oidPadre = oidPadre;
    }//----------------------------------------------------------
}
