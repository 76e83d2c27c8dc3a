/*
 * On selection, passes the panel selector's current state to applySelection, so the credentials
 * panel updates to match it.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectionListener extends SelectionAdapter {

  final CredentialsPanel panel;

  ShowSelectionListener(CredentialsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.applySelection(panel.selector.getSelection());
  }
}
