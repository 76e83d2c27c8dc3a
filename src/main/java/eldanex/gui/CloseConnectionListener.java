/*
 * Selection listener tied to one connection's options. On selection it reaches the application
 * window through the owning tab's parent window and passes that connection to the window's
 * tab-selection handler.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.errors.ConnectOptions;

class CloseConnectionListener extends SelectionAdapter {
  final ConnectOptions connection;
  final ConnectionTab owner;

  CloseConnectionListener(ConnectionTab owner, ConnectOptions connection) {
    this.owner = owner;
    this.connection = connection;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    owner.parentWindow.appWindow.handleTabSelection(connection);
  }

}
