/*
 * Selection listener tied to one connection's options. On selection it reaches the application
 * window through the owning tab's parent window and asks it to open server status for that
 * connection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.errors.ConnectOptions;

class OpenConnectionListener extends SelectionAdapter {
  final ConnectOptions connection;
  final ConnectionTab owner;

  OpenConnectionListener(ConnectionTab owner, ConnectOptions connection) {
    this.owner = owner;
    this.connection = connection;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    owner.parentWindow.appWindow.openServerStatusFor(connection);
  }

}
