package p01.exe.ejie.xmlbeans;

/**
 * Objeto dependiente (agregación o composición) de un objeto de valor: el oid del objeto
 * relacionado y, si está cargado, el propio objeto, con su estado para la mezcla de cambios.
 */
public abstract class AbstractDependentObject
{
	public String oid;

	public Object obj;

	public boolean isNew = false;

	public boolean isDeleted = false;

	public AbstractDependentObject()
	{
	}

	public AbstractDependentObject(String oid)
	{
		this.oid = oid;
	}

	public AbstractDependentObject(String oid, Object obj)
	{
		this.oid = oid;
		this.obj = obj;
	}
}
