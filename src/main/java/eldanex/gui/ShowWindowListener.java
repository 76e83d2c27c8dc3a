package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls show on the workspace's application window each time the widget it is attached to is
 * selected.
 */
class ShowWindowListener extends SelectionAdapter {

    final MainMenuBuilder workspace;

    ShowWindowListener(MainMenuBuilder workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.workspace.appWindow.show();
    }
}
