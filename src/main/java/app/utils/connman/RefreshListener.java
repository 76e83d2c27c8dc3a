package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

  private final ConnectionEditDialog owner;

  RefreshListener(final ConnectionEditDialog owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    // Does the same as ReloadListener: reloads every dialog field.
    owner.reloadAll();
  }
}
