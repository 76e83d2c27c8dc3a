/*
 * Handler bound at construction to one DocsViewBase; each selection triggers one
 * renameSelectedField call on it.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that renames the selected field of the frame.
 */
public class ReloadViewSelectionListener2 extends SelectionAdapter {
    final DocsViewBase frame;

    public ReloadViewSelectionListener2(final DocsViewBase frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.frame.renameSelectedField();
    }
}
