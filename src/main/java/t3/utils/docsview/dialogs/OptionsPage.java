package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the "add to collection history" choice of the Delete Documents dialog in step with its
 * check box.
 */
class OptionsPage extends SelectionAdapter
{
    final DeleteDocumentsDialog owner;
    final Button button;

    OptionsPage(DeleteDocumentsDialog owner, Button button)
    {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.addToHistory = button.getSelection();
    }
}
