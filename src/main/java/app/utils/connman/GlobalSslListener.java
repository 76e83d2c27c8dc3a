package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the connection's own IntelliShell settings only while "Use global settings" is cleared.
 */
class GlobalSslListener extends SelectionAdapter {

    final ConnectionDialog owner;

    GlobalSslListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.intelliShellPanel.setEnabled(!owner.useGlobalSshButton.getSelection());
    }
}
