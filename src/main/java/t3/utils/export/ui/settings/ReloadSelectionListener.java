/*
 * Selection listener that reloads the owning export tree panel's tree and then updates its
 * buttons, in that order.
 */
package t3.utils.export.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    ReloadSelectionListener(ExportTreePanel panel) {
        this.owner = panel;
    }

    final ExportTreePanel owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.reloadTree();
        this.owner.updateButtons();
    }
}
