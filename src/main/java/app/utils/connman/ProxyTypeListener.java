package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the custom proxy fields of the connection dialog when the proxy choice changes.
 */
class ProxyTypeListener extends SelectionAdapter {

    final ConnectionDialog owner;

    ProxyTypeListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateProxyFields();
    }
}
