/*
 * Aggregation kind of dependent object; its constructors only forward to AbstractDependentObject.
 */
package p01.exe.ejie.xmlbeans;

public class AggregationObject extends AbstractDependentObject
{
	public AggregationObject() {
        super();
    }

	public AggregationObject(String oid, Object obj) {
        super(oid, obj);
    }

	public AggregationObject(String oid) {
		super(oid);
	}

}
