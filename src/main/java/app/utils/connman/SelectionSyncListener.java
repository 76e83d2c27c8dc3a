/*
 * Keeps the SSL form in step with its checkboxes: the form is enabled only while Use SSL is
 * selected, and the SNI host field only while both SNI and Use SSL are selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {

  final ConnectionDialogHost host;

  SelectionSyncListener(ConnectionDialogHost host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    host.setFormEnabled(host.useSslButton.getSelection());
    host.sniHostText.setEnabled(
        host.sniButton.getSelection() && host.useSslButton.getSelection());
  }
}
