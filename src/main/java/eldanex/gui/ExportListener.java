package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that exports the items selected in the connection tree.
 */
class ExportListener extends SelectionAdapter {
    final TabOpener appWindow;

    ExportListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().exportSelected();
    }
}
