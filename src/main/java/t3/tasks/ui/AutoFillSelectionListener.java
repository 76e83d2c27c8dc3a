/*
 * Forwards every widget selection event to the wizard's apply method, ignoring the event's details
 * and holding no other state.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoFillSelectionListener extends SelectionAdapter {
    final ApplyScope wizard;

    AutoFillSelectionListener(ApplyScope wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        wizard.apply();
    }
}
