/*
 * Selection handler that calls expandAll on the DocsViewBase frame it was built with, each time
 * the widget is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
    final DocsViewBase frame;

    ApplySelectionListener(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.frame.expandAll();
    }
}
