package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens data compare and sync for the selected collection.
 */
class CompareListener extends SelectionAdapter {
    final TabOpener appWindow;

    CompareListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.addIndex();
    }
}
