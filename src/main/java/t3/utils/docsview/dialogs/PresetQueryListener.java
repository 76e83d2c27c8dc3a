package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * fired when a predefined query is selected; will replace the current query
 */
class PresetQueryListener extends SelectionAdapter
{
    final DeleteDocumentsDialog owner;

    PresetQueryListener(DeleteDocumentsDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The dialog's query editor text is replaced, keeping undo history, so the user can step
        // back to the previous query.
        owner.applyPresetQuery();
    }
}
