/*
 * On each selection, refreshes the toolbar model and then resets it, always in that order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAndResetListener extends SelectionAdapter {
    final DocumentToolbarModel toolbar;

    RefreshAndResetListener(DocumentToolbarModel toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.toolbar.refresh();
        this.toolbar.reset();
    }
}
