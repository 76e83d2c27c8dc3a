/*
 * Selection handler that refreshes the DocsSession given at construction on every selection, and
 * keeps the owning TableDocsView alongside it.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TableRefreshSelectionListener extends SelectionAdapter {

    final TableDocsView owner;
    final DocsSession table;

    TableRefreshSelectionListener(TableDocsView owner, DocsSession table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        table.refresh();
    }
}
