package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the configuration window of the selected comparison from the table's context menu.
 */
class ConfigureSelectionListener extends SelectionAdapter {

  final ContextMenuListener menu;

  ConfigureSelectionListener(ContextMenuListener menuListener) {
    super();
    this.menu = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.view.openSelectedComparison();
  }

}
