package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the DNS seedlist help page linked from the connection dialog in the browser.
 */
class SeedlistLinkListener extends SelectionAdapter {

    final ConnectionDialog owner;

    SeedlistLinkListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}
