/*
 * On a widget selection, reads the current selection from the owning context menu's selection
 * control and hands it straight back to that menu's applySelection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {

    final ContextMenuHandler owner;

    ApplySelectionListener(ContextMenuHandler contextMenu) {
        super();
        this.owner = contextMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applySelection(owner.selectionControl.getSelection());
    }
}
