/*
 * Toolbar handler that asks the OperationsPane's viewer to refresh the selected task; nothing
 * happens when no task is selected.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

    final OperationsPane owner;

    ReloadListener(OperationsPane owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.getSelected().ifPresent(task -> {
            owner.viewer.refresh(task);
        });
    }

}
