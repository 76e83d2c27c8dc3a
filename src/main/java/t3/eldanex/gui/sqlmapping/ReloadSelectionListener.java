package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

    final MappingEditorPage owner;

    ReloadSelectionListener(MappingEditorPage owner) {
        this.owner = owner;
    }

    /**
     * Delegates the reload to the owning page.
     */
    public void widgetSelected(SelectionEvent event) {
        owner.reload();
    }
}
