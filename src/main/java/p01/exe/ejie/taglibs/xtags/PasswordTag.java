package p01.exe.ejie.taglibs.xtags;

/**
 * Password es un campo de entrada XTAG que se genera como input de tipo password.
 */
public final class PasswordTag extends BaseInputXTag
{
    /**
     * Rendered as an input of type password, with tag type code 23.
     */
    public PasswordTag()
    {
        super._type = "password";
        super._tagType = Constants.TAG_PASSWORD;
    }
}
