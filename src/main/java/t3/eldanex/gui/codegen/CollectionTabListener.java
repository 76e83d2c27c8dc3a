/*
 * Handles the Open in Collection Tab item. After reporting the interaction, it opens the query in
 * a collection view only for the MongoDB Shell language and a ParsedQuery.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.model.ParsedQuery;

class CollectionTabListener extends SelectionAdapter {
    final QueryCodePanel panel;

    CollectionTabListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onInteraction();
        if (panel.isMongoShell() && panel.currentQuery instanceof ParsedQuery)
            panel.openInCollectionTab();
    }
}
