package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns custom collation on or off with the checkbox, enabling the option rows and telling the
 * form's change listeners.
 */
class CustomCollationListener extends SelectionAdapter {
    final CollationOptionsComposite form;

    CustomCollationListener(CollationOptionsComposite form) {
        this.form = form;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        form.useCustomCollation = form.customCollationButton.getSelection();
        form.refreshEnabledState();
        form.markTouched();
        form.notifyChangeListeners();
    }
}
