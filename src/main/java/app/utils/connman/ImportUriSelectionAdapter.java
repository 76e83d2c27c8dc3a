/*
 * Prompts for a connection URI with an empty default. On OK, it passes the whitespace-stripped
 * text to the dialog's importUri with true as the second argument. Cancel does nothing.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportUriSelectionAdapter extends SelectionAdapter {
    final ConnectionDialog host;

    ImportUriSelectionAdapter(ConnectionDialog t) {
        this.host = t;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        InputDialog action = new InputDialog(host.getShell(), "Import URI", "Enter your connection URI:", "", null);
        if (action.open() == Window.OK) {
            this.host.importUri(action.getValue().strip(), true);
        }
    }
}
