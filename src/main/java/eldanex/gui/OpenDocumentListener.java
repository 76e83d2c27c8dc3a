/*
 * Selection handler that reloads the collection tab, marks the focus as the top-level tab, then
 * shows the selected document's JSON or warns when the selection cannot be viewed.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;
import t3.utils.gui.dialogs.Dialogs;

class OpenDocumentListener extends SelectionAdapter {
    final CollectionTab tab;

    OpenDocumentListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The reload and focus update come before the check, so they happen even when the warning
        // is shown.
        tab.reload();
        tab.tabLocation = FocusArea.TOP_LEVEL_TAB;
        if (!tab.selectionState().canViewDocument()) {
            Dialogs.showWarning(tab.getShell(), "View", "Please select the specific document to view.");
            return;
        }
        tab.showDocumentJson();
    }
}
