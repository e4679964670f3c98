package p01.exe.ejie.taglibs.xtags;

/**
 * Permite definir componentes HTML '&lt;textarea&gt;' dentro de los formularios XTags.
 */
public final class TextAreaTag extends BaseInputXTag
{
    /**
     * Constructor. Establece el tipo y el identificador del tipo de tag.
     */
    public TextAreaTag()
    {   
        super();
        // Only the input type "textarea" and type id 21 differ from BaseInputXTag.
        super._type = "textarea";
        super._tagType = Constants.TAG_TEXTAREA;
    }
}
