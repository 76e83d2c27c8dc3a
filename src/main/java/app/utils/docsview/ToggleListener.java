/*
 * Handles a selection by asking the view to copy its documents for Excel, always passing true.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ToggleListener extends SelectionAdapter {
    final DocsViewBase documentsViewBase;
    public ToggleListener( DocsViewBase documentsViewBase) {
        this.documentsViewBase = documentsViewBase;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        documentsViewBase.copyDocumentsForExcel(true);
    }
}
