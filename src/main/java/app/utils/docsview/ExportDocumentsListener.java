package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export wizard for the documents that a view shows.
 */
class ExportDocumentsListener extends SelectionAdapter {
    private final Runnable export;

    ExportDocumentsListener(DocumentToolbarModel view) {
        this.export = view::refreshView;
    }

    ExportDocumentsListener(DocumentsView view) {
        this.export = view::refreshView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        export.run();
    }
}
