package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected value.
 */
public class CopyValueListener extends SelectionAdapter {
    final DocsViewBase view;

    public CopyValueListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.VALUE);
    }
}
