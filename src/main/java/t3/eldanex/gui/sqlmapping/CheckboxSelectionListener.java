/*
 * When the option checkbox on the owning ArchiveSourcePage is toggled, copies its selection into
 * the page's options and then fires the page's change notification.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {

    final ArchiveSourcePage owner;

    CheckboxSelectionListener(ArchiveSourcePage owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        boolean flag = owner.optionButton.getSelection();
        owner.options.setOptionEnabled(flag);
        // Fired after the option is stored, so listeners see the new value.
        owner.fireChanged();
    }
}
