/*
 * On selection, refreshes the frame and then calls previousPage on it, always in that order.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final DocsViewBase frame;

    ReloadSelectionListener(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.frame.refresh();
        this.frame.previousPage();
    }
}
