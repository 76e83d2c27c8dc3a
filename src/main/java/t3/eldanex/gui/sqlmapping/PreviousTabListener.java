/*
 * Watches the target combo on ArchiveSourcePage: a selection that differs from the cached
 * targetIndex is stored and the page fires its change notification. Reselecting the current entry
 * fires nothing.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousTabListener extends SelectionAdapter {

    final ArchiveSourcePage owner;

    PreviousTabListener(ArchiveSourcePage owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (owner.targetCombo.getSelectionIndex() != owner.targetIndex) {
            owner.targetIndex = owner.targetCombo.getSelectionIndex();
            owner.fireChanged();
        }
    }
}
