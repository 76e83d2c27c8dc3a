/*
 * Selection handler that copies the view's selection in ValueDisplayMode.FIELD each time the
 * widget is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class FieldSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    public FieldSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.FIELD);
    }
}
