/*
 * Menu-item handler that removes the rows selected in the view, reached through its context-menu
 * listener, from the comparison list.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {

  final ContextMenuListener menu;

  RemoveSelectionListener(ContextMenuListener menuListener) {
    super();
    this.menu = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.view.removeSelectedComparisons();
  }

}
