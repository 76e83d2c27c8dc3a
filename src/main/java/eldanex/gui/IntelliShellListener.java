package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens IntelliShell for the item selected in the connection tree.
 */
class IntelliShellListener extends SelectionAdapter {
    final TabOpener appWindow;

    IntelliShellListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openSelectionShell();
    }
}
