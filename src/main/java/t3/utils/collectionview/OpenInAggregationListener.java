package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;

/**
 * Selection handler of the "Open in aggregation editor" menu entry: opens the aggregation editor
 * on the tab's collection.
 */
class OpenInAggregationListener extends SelectionAdapter {

    final CollectionTab tab;

    OpenInAggregationListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TabOpener appWindow = TabOpener.getCurrent();
        appWindow.openAggregationEditor(appWindow.getEditorStack().getFocusedControl(), tab.getConnection(),
                tab.getDatabaseName(), tab.getCollectionName(), true);
    }
}
