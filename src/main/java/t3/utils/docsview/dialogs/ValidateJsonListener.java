package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Validate JSON" button of the Delete Documents dialog: checks the query and tells the result.
 */
class ValidateJsonListener extends SelectionAdapter
{
    final DeleteDocumentsDialog owner;

    ValidateJsonListener(DeleteDocumentsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.validateQuery();
    }
}
