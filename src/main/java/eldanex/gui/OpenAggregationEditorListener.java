package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the aggregation editor on the collection or view selected in the connection tree.
 */
class OpenAggregationEditorListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenAggregationEditorListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openAggregationEditor();
    }
}
