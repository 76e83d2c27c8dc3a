package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import wizard for the database or collection selected in the connection tree.
 */
class EnabledTextItemListener extends SelectionAdapter {

    final ConnectionTreeView view;

    EnabledTextItemListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.exportActiveEditor();
    }
}
