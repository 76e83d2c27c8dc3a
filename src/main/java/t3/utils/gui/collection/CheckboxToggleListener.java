package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the toggle button's current selection to the owner.
 */
class CheckboxToggleListener extends SelectionAdapter {
    final AdvancedOptionsPane owner;

    CheckboxToggleListener(AdvancedOptionsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.applyToggle(this.owner.toggleButton.getSelection());
    }
}
