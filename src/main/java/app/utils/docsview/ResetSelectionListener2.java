/*
 * Selection handler that calls reset on the DocumentToolbarModel it was built with, each time the
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener2 extends SelectionAdapter {
    final DocumentToolbarModel panel;

    ResetSelectionListener2(final DocumentToolbarModel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.panel.reset();
    }
}
