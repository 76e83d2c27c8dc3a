/*
 * On selection, enables the dialog's page-size field again, reversing DisableButtonListener on the
 * same field.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableButtonListener extends SelectionAdapter {

  final ConnectionDialog dialog;

  EnableButtonListener(ConnectionDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.pageSizeText.setEnabled(true);
  }
}
