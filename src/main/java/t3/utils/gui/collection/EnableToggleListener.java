/*
 * Keeps a CollectionHistoryPage's purge setting in step with its checkbox: each click copies the
 * checkbox state into purgeOldEnabled and enables the age value and unit combos only while the box
 * is checked.
 */
package t3.utils.gui.collection;

import t3.utils.gui.preferences.pages.history.CollectionHistoryPage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class EnableToggleListener extends SelectionAdapter {
    final CollectionHistoryPage owner;

    public EnableToggleListener(CollectionHistoryPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.purgeOldEnabled = owner.purgeOldButton.getSelection();
        owner.ageValueCombo.setEnabled(owner.purgeOldButton.getSelection());
        owner.ageUnitCombo.setEnabled(owner.purgeOldButton.getSelection());
    }
}
