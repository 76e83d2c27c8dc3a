package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selection as value text.
 */
class ValueAsTextSelectionListener extends SelectionAdapter {

    final DocumentsViewBase view;

    ValueAsTextSelectionListener(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
