package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the import wizard for the active editor or the tree selection.
 */
class ImportListener extends SelectionAdapter {
    final TabOpener appWindow;

    ImportListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.exportActiveEditor();
    }
}
