package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected document for editing.
 */
class SelectionListener2 extends SelectionAdapter {

    final DocumentsViewBase view;

    SelectionListener2(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.editDocument();
    }
}
