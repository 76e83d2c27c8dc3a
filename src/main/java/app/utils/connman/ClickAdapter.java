/*
 * Connects to whatever the connection manager dialog has selected, by calling connectSelected each
 * time the attached widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClickAdapter extends SelectionAdapter {

  private final ConnectionManagerDialog connectionView;

  ClickAdapter(final ConnectionManagerDialog connectionView) {
    this.connectionView = connectionView;
  }

  @Override
  public void widgetSelected(final SelectionEvent pEvent) {
    connectionView.connectSelected();
  }
}
