/*
 * Handles the Open in Aggregation Editor item. It reports the interaction to the panel, then opens
 * the query only when MongoDB Shell is the selected language and the current query is a
 * DataSource2.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.model.DataSource2;

class AggregationEditorListener extends SelectionAdapter {
    final QueryCodePanel panel;

    AggregationEditorListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onInteraction();
        if (panel.isMongoShell() && panel.currentQuery instanceof DataSource2)
            panel.openInAggregationEditor();
    }
}
