package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that creates a view on the selected collection.
 */
class AddViewHereListener extends SelectionAdapter {
    final TabOpener appWindow;

    AddViewHereListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().openSelected();
    }
}
