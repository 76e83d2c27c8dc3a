/*
 * Handler that refreshes the toolbar model and then either opens the selected document or explains
 * that one must be chosen.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class ViewSelectionListener extends SelectionAdapter {
    final DocumentToolbarModel panel;

    ViewSelectionListener(final DocumentToolbarModel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.refresh();
        // Anything other than a single selected document, including no selection, leads to the
        // info dialog instead of viewDocument.
        if (!this.panel.currentSelectionState().isSingleDocument()) {
            Dialogs.showInfo(this.panel.getShell(), "View", "Please select the specific document to view.");
        } else {
            this.panel.viewDocument();
        }
    }
}
