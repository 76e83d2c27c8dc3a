package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Keeps the new name of the Rename Field dialog from starting with '$', which MongoDB does not
 * allow for field names.
 */
class NameVerifyListener implements VerifyListener
{
    final RenameFieldDialog dialog;

    NameVerifyListener(RenameFieldDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void verifyText(VerifyEvent e)
    {
        if (e.start == 0 && e.text.startsWith("$")) {
            e.doit = false;
        }
    }
}
