/*
 * Opens the export dialog of the connection manager dialog each time the attached widget is
 * selected, by delegating to openExportDialog.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditListener extends SelectionAdapter {

  private final ConnectionManagerDialog connectionView;

  EditListener(final ConnectionManagerDialog connectionView) {
    this.connectionView = connectionView;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    connectionView.openExportDialog();
  }
}
