/*
 * Selection handler that calls reset on the ArrayDocumentView it was built with, each time the
 * widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener2 extends SelectionAdapter {
    final ArrayDocumentView owner;

    ActionSelectionListener2(final ArrayDocumentView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.owner.reset();
    }
}
