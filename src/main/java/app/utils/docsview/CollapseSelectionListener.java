package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads documents with false passed, despite the class name.
 */
class CollapseSelectionListener extends SelectionAdapter {

    final DocumentsViewBase view;

    CollapseSelectionListener(DocumentsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.updateDocuments(false);
    }
}
