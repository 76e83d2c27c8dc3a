/*
 * Re-evaluates the owning tab's panel state whenever the attached widget fires a selection event;
 * the event's details are ignored.
 */
package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
    final MigrationTab owner;
    final MigrationAction action;

    ActionSelectionListener(MigrationTab owner, MigrationAction action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.panel.updateState();
    }
}
