package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens an SQL query tab for the selected collection or database.
 */
class OpenSqlListener extends SelectionAdapter {
    final TabOpener appWindow;

    OpenSqlListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    OpenSqlListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openSqlQuery();
    }
}
