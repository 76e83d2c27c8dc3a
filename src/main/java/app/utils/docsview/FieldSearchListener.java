/*
 * Handles a selection by copying the documents view's current selection in FIELD display mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSearchListener extends SelectionAdapter {
    final DocumentsView editor;
    FieldSearchListener(DocumentsView editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.copySelection(ValueDisplayMode.FIELD);
    }
}
