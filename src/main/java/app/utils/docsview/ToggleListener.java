package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents in the Excel format; the true flag is passed to copyDocumentsForExcel.
 */
class ToggleListener extends SelectionAdapter {
    final DocsViewBase documentsViewBase;
    ToggleListener( DocsViewBase documentsViewBase) {
        this.documentsViewBase = documentsViewBase;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        documentsViewBase.copyDocumentsForExcel(true);
    }
}
