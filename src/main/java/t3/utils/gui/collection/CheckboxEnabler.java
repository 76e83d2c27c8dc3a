/*
 * Selection listener that enables the owning page's auto-download checkbox only while its
 * check-for-updates button is selected, re-evaluated on every selection event.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxEnabler extends SelectionAdapter {
    final GeneralSettingsPage owner;

    CheckboxEnabler(GeneralSettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.owner.autoDownloadButton.setEnabled(this.owner.checkUpdatesButton.getSelection());
    }
}
