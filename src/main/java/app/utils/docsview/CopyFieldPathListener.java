package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the path of the selected field.
 */
class CopyFieldPathListener extends SelectionAdapter {
    final DocumentsView view;

    CopyFieldPathListener(DocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.FIELD_PATH);
    }
}
