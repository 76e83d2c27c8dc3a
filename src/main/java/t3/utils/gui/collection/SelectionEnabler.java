/*
 * Copies the size-limit checkbox state into the history page's sizeLimitEnabled flag, and enables
 * the size spinner and unit combo only while it is checked.
 */
package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class SelectionEnabler extends SelectionAdapter {
    final CollectionHistoryPage owner;

    public SelectionEnabler(CollectionHistoryPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.sizeLimitEnabled = this.owner.sizeLimitButton.getSelection();
        this.owner.sizeSpinner.setEnabled(this.owner.sizeLimitButton.getSelection());
        this.owner.sizeUnitCombo.setEnabled(this.owner.sizeLimitButton.getSelection());
    }
}
