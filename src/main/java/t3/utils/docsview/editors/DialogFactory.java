package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;

/**
 * Chooses the editor dialog that a cell editor or value field opens for a field type.
 */
public final class DialogFactory
{
    private DialogFactory()
    {
    }

    /**
     * The dialog for the type: a multi-line text editor for strings and code, a regular expression
     * editor for regular expressions; null for the types that have no dialog.
     */
    public static EditorDialog createDialog(FieldType fieldType, Shell shell)
    {
        if (fieldType == null) {
            return null;
        }
        switch (fieldType) {
            case STRING:
            case CODE:
                return new MultilineEditorDialog(shell);
            case REGEX:
                return new RegexEditorDialog(shell, null);
            default:
                return null;
        }
    }
}
