package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * The word wrap check box of the Insert JSON Document dialog: turns wrapping of its editor on or
 * off.
 */
class AuthSettings extends SelectionAdapter
{
    final AddDocumentDialog dialog;

    AuthSettings(AddDocumentDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.setWordWrap(((Button) e.widget).getSelection());
    }
}
