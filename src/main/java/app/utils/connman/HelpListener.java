/*
 * Shows the help page titled "Connection Manager" on every selection, whatever the event carries.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.model.view.help.HelpPage;

class HelpListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    HelpListener(ConnectionManagerDialog connectionManagerDialog) {
        this.owner = connectionManagerDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        new HelpPage().show("Connection Manager");
    }
}
