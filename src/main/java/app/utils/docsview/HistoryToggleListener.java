/*
 * Copies the checkbox state into the dialog's addToHistory field on every selection, so
 * isAddToHistory reflects the user's last choice.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HistoryToggleListener extends SelectionAdapter {
  final Button button;
  final DeleteHistoryDialog dialog;

  HistoryToggleListener(DeleteHistoryDialog dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.addToHistory = button.getSelection();
  }
}
