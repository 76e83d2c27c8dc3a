package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that exports the items selected in the connection tree.
 */
class ExportListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    ExportListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().exportSelected();
    }
}
