package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection handler of the "Visual Query Builder" toggle item: records whether the builder is
 * shown and updates the tab's layout.
 */
class VisualQueryBuilderListener extends SelectionAdapter {

    final CollectionTab tab;

    VisualQueryBuilderListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.queryBuilderCollapsed = ((ToolItem) event.widget).getSelection();
        tab.updateLayoutAfterSelection();
    }
}
