/*
 * Reacts to the source combo on ArchiveSourcePage: when the selected index differs from the cached
 * sourceIndex, the new index is stored and updateSource is called. Reselecting the current entry
 * does nothing.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectionListener extends SelectionAdapter {

    final ArchiveSourcePage owner;

    IndexSelectionListener(ArchiveSourcePage owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        if (owner.sourceCombo.getSelectionIndex() != owner.sourceIndex) {
            owner.sourceIndex = owner.sourceCombo.getSelectionIndex();
            owner.updateSource();
        }
    }
}
