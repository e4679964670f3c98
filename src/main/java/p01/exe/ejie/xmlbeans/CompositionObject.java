/*
 * Composition kind of dependent object; its constructors only forward to the superclass.
 */
package p01.exe.ejie.xmlbeans;

public class CompositionObject extends AbstractDependentObject
{

	public CompositionObject()
    {
        super();
    }
	
	public CompositionObject(String oid, Object obj)
    {
        super(oid, obj);
    }


}
