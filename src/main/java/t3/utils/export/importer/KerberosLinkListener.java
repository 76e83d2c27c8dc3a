package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.CommandOption;

/**
 * Applies a BSON restore option to every import entry when it is ticked or unticked; the options
 * depend on one another (oplog limit needs oplog replay, which excludes restoring users), so
 * their states are refreshed too.
 */
class KerberosLinkListener extends SelectionAdapter {

  final AbstractRestoreTab tab;
  final CommandOption option;

  KerberosLinkListener(final AbstractRestoreTab tab, final CommandOption option) {
    this.tab = tab;
    this.option = option;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    tab.applyOption(option);
    tab.refreshState();
  }
}
