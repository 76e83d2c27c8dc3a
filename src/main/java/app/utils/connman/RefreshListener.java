/*
 * Refreshes the proxy fields of the connection dialog each time the attached widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

  private final ConnectionDialog owner;

  RefreshListener(final ConnectionDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    owner.updateProxyFields();
  }
}
