/*
 * On selection, has the dialog update its proxy fields.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener2 extends SelectionAdapter {

  final ConnectionDialog dialog;

  RefreshListener2(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.updateProxyFields();
  }
}
