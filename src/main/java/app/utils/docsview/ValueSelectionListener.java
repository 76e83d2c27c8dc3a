/*
 * A selection listener that, each time its widget is selected, asks the owning view to copy the
 * current selection in the VALUE display mode.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ValueSelectionListener extends SelectionAdapter {
    final DocsViewBase owner;

    public ValueSelectionListener(DocsViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.owner.copySelection(ValueDisplayMode.VALUE);
    }
}
