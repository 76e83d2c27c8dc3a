package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that calls copyDocumentsAsCsv(false) on the frame.
 */
public class ToggleSelectionListener2 extends SelectionAdapter {
    final DocsViewBase frame;

    public ToggleSelectionListener2(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.frame.copyDocumentsAsCsv(false);
    }
}
