/*
 * Selecting the control opens the owning ActionHandler's current selection.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {

  final ActionHandler owner;

  OpenSelectionListener(ActionHandler owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.openSelection();
  }
}
