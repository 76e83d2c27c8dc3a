package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selection in field mode.
 */
class FieldSelectionListener extends SelectionAdapter {

    final DocumentsViewBase view;

    FieldSelectionListener(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.FIELD);
    }
}
