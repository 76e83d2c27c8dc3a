/*
 * Selection handler that calls copySelectedDocuments on its ArrayDocumentView owner each time the
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

    final ArrayDocumentView owner;

    ToggleSelectionListener(ArrayDocumentView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedDocuments();
    }
}
