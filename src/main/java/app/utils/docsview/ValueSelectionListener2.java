/*
 * Selection handler that asks its DocumentsView to copy the current selection using the VALUE
 * display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueSelectionListener2 extends SelectionAdapter {
    final DocumentsView panel;

    ValueSelectionListener2(final DocumentsView panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.panel.copySelection(ValueDisplayMode.VALUE);
    }
}
