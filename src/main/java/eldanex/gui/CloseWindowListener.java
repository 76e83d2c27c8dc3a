/*
 * Selection handler that calls closeWindow on the workspace's application window each time the
 * widget it is attached to is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseWindowListener extends SelectionAdapter {

    final MainMenuBuilder workspace;

    CloseWindowListener(MainMenuBuilder workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.workspace.appWindow.closeWindow();
    }
}
