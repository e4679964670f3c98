package p01.exe.ejie.axis;

import java.util.Map;

/**
 * Implemented by list axis bean loaders; needs a public no-argument constructor.
 */
public interface IListAxisLoader
{
	/** Obtiene el Map que representa los datos del eje
	 * @return 
	 */
	public Map loadListAxis(String ID) throws AxisLoaderException;
}
