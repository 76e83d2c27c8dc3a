package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that lets the user pick a source collection and creates a view on it.
 */
class AddViewListener extends SelectionAdapter {
    final TabOpener appWindow;

    AddViewListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.addView();
    }
}
