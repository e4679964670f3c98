package p01.exe.ejie.taglibs.xtags;

/**
 * <p>
 * 	Etiqueta <b>xt:hidden</b> que genera HTML.
 * 	Representa un campo de entrada oculto.
 * </p>
 */
  									
public final class HiddenTag extends BaseInputXTag {

  	/**
	 * El constructor que asigna el tipo de entrada y el tipo de la etiqueta.
	 */
	public HiddenTag()
	{
		super._type = "hidden";
		super._tagType = Constants.TAG_HIDDEN;
	}
}
