package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.CommandOption;

/**
 * Applies a primary restore option to every import entry of the tab when it is ticked or unticked.
 */
class PrimaryOptionListener extends SelectionAdapter {

  final AbstractRestoreTab tab;
  final CommandOption option;

  PrimaryOptionListener(final AbstractRestoreTab tab, final CommandOption option) {
    this.tab = tab;
    this.option = option;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    tab.applyOption(option);
  }
}
