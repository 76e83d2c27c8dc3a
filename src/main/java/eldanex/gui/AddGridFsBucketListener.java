package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that adds a GridFS bucket to the selected database.
 */
class AddGridFsBucketListener extends SelectionAdapter {
    final TabOpener appWindow;

    AddGridFsBucketListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.deleteCollection();
    }
}
