/*
 * Selection handler that asks its DocumentsView to copy the current selection using the
 * VALUE_AS_TEXT display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueAsTextSelectionListener2 extends SelectionAdapter {
    final DocumentsView panel;

    ValueAsTextSelectionListener2(final DocumentsView panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.panel.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
