/*
 * Keeps owner.selected equal to whether the button's state matches owner.expected, so with
 * expected false an unchecked button counts as selected.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionFlagListener extends SelectionAdapter {
    final SelectionOwner owner;

    SelectionFlagListener(SelectionOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selected = owner.button.getSelection() == owner.expected;
    }
}
