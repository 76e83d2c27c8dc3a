package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected value as text.
 */
class CopyValueAsTextListener extends SelectionAdapter {
    final DocumentsView view;

    CopyValueAsTextListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
