package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the selected collection or view in a collection tab.
 */
class OpenCollectionOrViewListener extends SelectionAdapter {
    final TabOpener appWindow;

    OpenCollectionOrViewListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().openCollectionOrView();
    }
}
