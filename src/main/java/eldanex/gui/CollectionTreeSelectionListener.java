package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the owning tree on every selection.
 */
class CollectionTreeSelectionListener extends SelectionAdapter {
  final CollectionTree owner;

  CollectionTreeSelectionListener(final CollectionTree owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    owner.refresh();
  }

}
