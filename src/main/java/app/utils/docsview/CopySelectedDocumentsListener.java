package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents to the clipboard.
 */
public class CopySelectedDocumentsListener extends SelectionAdapter {
    final DocsViewBase view;

    public CopySelectedDocumentsListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelectedDocuments();
    }
}
