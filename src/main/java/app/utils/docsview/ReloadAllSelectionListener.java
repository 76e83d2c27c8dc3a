/*
 * On selection, refreshes the toolbar model and then calls reloadDocuments(false), always in that
 * order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadAllSelectionListener extends SelectionAdapter {
    final DocumentToolbarModel panel;

    ReloadAllSelectionListener(final DocumentToolbarModel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.refresh();
        this.panel.reloadDocuments(false);
    }
}
