/*
 * Selection listener that, on each selection, asks the view's composite to append a stage at the
 * end, passing true to addStageAtEnd.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandListener extends SelectionAdapter {
    final AggregationView view;

    ExpandListener(AggregationView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.view.composite.addStageAtEnd(true);
    }
}
