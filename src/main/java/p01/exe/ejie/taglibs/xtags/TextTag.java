package p01.exe.ejie.taglibs.xtags;

/**
 * Permite definir componentes HTML '&lt;input type="text"&gt;' dentro de los formularios XTags.
 */
public final class TextTag extends BaseInputXTag
{
    /**
     * Constructor. Establece el tipo y el identificador del tipo de tag.
     */
    public TextTag()
    {   
        super();
        // Only the input type "text" and type id 20 differ from BaseInputXTag.
        super._type = "text";
        super._tagType = Constants.TAG_TEXT;
    }
}
