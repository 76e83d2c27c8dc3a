package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Sets up a RemoveFieldDialog: the query that offers the query-matches scope, and whether the
 * hidden fields before and after the field can be removed with it.
 */
public class RemoveFieldDialogBuilder
{
    private final RemoveFieldDialog dialog;

    public RemoveFieldDialogBuilder(Shell shell, String fieldName)
    {
        dialog = new RemoveFieldDialog(shell, fieldName);
    }

    public RemoveFieldDialogBuilder query(String query)
    {
        dialog.query = query;
        return this;
    }

    public RemoveFieldDialogBuilder withLeadingFields(boolean leadingFields)
    {
        dialog.leadingFields = leadingFields;
        return this;
    }

    public RemoveFieldDialogBuilder withTrailingFields(boolean trailingFields)
    {
        dialog.trailingFields = trailingFields;
        return this;
    }

    public RemoveFieldDialog build()
    {
        return dialog;
    }
}
