/*
 * Selection handler that copies the view's selection in ValueDisplayMode.VALUE_AS_TEXT each time
 * the widget is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ValueAsTextSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    public ValueAsTextSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
