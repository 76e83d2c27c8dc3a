/*
 * Selection handler that asks its DocumentsView to copy the current selection using the FIELD_PATH
 * display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldPathSelectionListener extends SelectionAdapter {
    final DocumentsView panel;

    FieldPathSelectionListener(final DocumentsView panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.panel.copySelection(ValueDisplayMode.FIELD_PATH);
    }
}
