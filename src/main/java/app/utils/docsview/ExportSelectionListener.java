package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that hides all embedded fields in the frame.
 */
class ExportSelectionListener extends SelectionAdapter {
    final DocsViewBase frame;

    ExportSelectionListener(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.frame.hideAllEmbeddedFields();
    }
}
