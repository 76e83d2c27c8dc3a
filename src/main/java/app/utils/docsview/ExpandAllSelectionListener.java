package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite the name, this listener deletes the selected fields.
 */
class ExpandAllSelectionListener extends SelectionAdapter {

    final DocumentsViewBase view;

    ExpandAllSelectionListener(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.deleteSelectedFields();
    }
}
