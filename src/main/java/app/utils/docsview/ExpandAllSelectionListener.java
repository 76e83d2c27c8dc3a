/*
 * Selection handler that calls deleteSelectedFields on the view given at construction each time
 * the widget is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ExpandAllSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    public ExpandAllSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.deleteSelectedFields();
    }
}
