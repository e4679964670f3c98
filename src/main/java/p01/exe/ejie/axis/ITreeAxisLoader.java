package p01.exe.ejie.axis;

import p01.exe.ejie.util.xtree.XTree;

/**
 * Implemented by tree axis bean loaders; needs a public no-argument constructor.
 */
public interface ITreeAxisLoader
{
	/** Obtiene el XTree que representa los datos del eje
	 * @return 
	 */
	public XTree loadTreeAxis(String ID);
}
