package eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import t3.utils.connman.errors.ConnectOptions;

/**
 * Closes the dedicated connection of a server status tab when the tab is disposed.
 */
class StatusCloseOnDisposeListener implements DisposeListener {
	final Connection2 connection;
	final ConnectOptions connectionSource;
	final TabOpener opener;
		
	StatusCloseOnDisposeListener(TabOpener opener, Connection2 connection,
			ConnectOptions connectionSource) {
		this.opener = opener;
		this.connection = connection;
		this.connectionSource = connectionSource;
	}
	
	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Both the connection and its connect options must be set; otherwise the connection is
		// left open.
		if (connection != null && connectionSource != null) {
			connection.close();
		}
	}
}
