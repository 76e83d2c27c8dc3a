package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the import wizard for the active editor or the tree selection.
 */
class ImportListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    ImportListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.exportActiveEditor();
    }
}
