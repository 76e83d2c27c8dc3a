package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the selected indexes.
 */
class CopyIndexListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    CopyIndexListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    CopyIndexListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
        this.host = view.appWindow.getTabGroup();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyIndexes();
    }
}
