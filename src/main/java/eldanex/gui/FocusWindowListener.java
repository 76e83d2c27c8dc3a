package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the aggregation editor for the active tab or the tree selection.
 */
class FocusWindowListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    FocusWindowListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.builder.appWindow.getViewTree().openAggregationEditor();
    }
}
