package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents in the Excel format; the true flag is passed to copyDocumentsForExcel.
 */
class ToggleListener extends SelectionAdapter {
    final DocumentsViewBase documentsViewBase;
    ToggleListener( DocumentsViewBase documentsViewBase) {
        this.documentsViewBase = documentsViewBase;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        documentsViewBase.copyDocumentsForExcel(true);
    }
}
