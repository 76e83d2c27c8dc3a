/*
 * A selection on the listened-to control calls clearValue on the given Editable; the search widget
 * passed in is only stored.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter
{

    final TextSearchWidget widget;
    final Editable editable;

    RefreshButtonListener(TextSearchWidget textSearchWidget, Editable editable) {
        super();
        widget = textSearchWidget;
        this.editable = editable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editable.clearValue();
    }
}
