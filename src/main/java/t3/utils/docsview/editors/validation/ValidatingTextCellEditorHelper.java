package t3.utils.docsview.editors.validation;

/**
 * The validator of a plain text cell editor: every text is a valid value, the text itself.
 */
public class ValidatingTextCellEditorHelper extends ValueValidator
{
    @Override
    protected Object parse(String s)
    {
        return s;
    }
}
