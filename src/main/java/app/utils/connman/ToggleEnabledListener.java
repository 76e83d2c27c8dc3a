/*
 * Enables the history panel only while the use-global-history button is not selected, each time
 * that button changes.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {

  private final ConnectionDialog owner;

  ToggleEnabledListener(final ConnectionDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    owner.historyPanel.setEnabled(!owner.useGlobalHistoryButton.getSelection());
  }
}
