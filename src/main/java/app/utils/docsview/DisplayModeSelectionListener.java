/*
 * A selection listener that, each time its widget is selected, tells the owning view to copy its
 * documents as CSV with the flag set to true.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class DisplayModeSelectionListener extends SelectionAdapter {
    final DocsViewBase owner;

    public DisplayModeSelectionListener(DocsViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.copyDocumentsAsCsv(true);
    }
}
