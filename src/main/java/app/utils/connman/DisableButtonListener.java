/*
 * On selection, disables the dialog's page-size field; EnableButtonListener turns the same field
 * back on.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableButtonListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  DisableButtonListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.pageSizeText.setEnabled(false);
  }
}
