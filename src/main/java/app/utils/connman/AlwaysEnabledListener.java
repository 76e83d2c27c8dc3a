/*
 * When its button becomes selected, switches the dialog's history mode to always enabled; a
 * selection event while the button is cleared changes nothing.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AlwaysEnabledListener extends SelectionAdapter {

  final ConnectionDialog dialog;
  final Button button;

  AlwaysEnabledListener(ConnectionDialog dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent) {
    if (button.getSelection()) {
      dialog.historyMode = HistorySetting.ALWAYS_ENABLED;
    }
  }
}
