package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that shows or hides the visual query builder of the active collection tab.
 */
class VisualQueryBuilderListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    VisualQueryBuilderListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        CollectionTab2 tab = appWindow.lookupCollectionTab2(builder.host);
        if (tab != null) {
            tab.toggleVisualQueryBuilder();
        }
    }
}
