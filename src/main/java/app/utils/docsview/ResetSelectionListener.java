/*
 * A selection listener that asks the owning view to delete its document each time the widget it is
 * attached to is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ResetSelectionListener extends SelectionAdapter {
    final DocsViewBase owner;

    public ResetSelectionListener(DocsViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.deleteDocument();
    }
}
