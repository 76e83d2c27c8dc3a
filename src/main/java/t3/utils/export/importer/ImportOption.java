/*
 * CommandOption for a mongorestore flag that is available only when the tab's current connection
 * settings are set and support its flag; its label shows the flag, e.g. "Drop collection before
 * import (--drop)".
 */
package t3.utils.export.importer;

import app.utils.gui.CommandOption;

public class ImportOption extends CommandOption {
  final AbstractRestoreTab tab;

  public ImportOption(final AbstractRestoreTab tab, final String flag, final String text, final String tip, final boolean selected) {
    super(flag, text + " (" + flag + ")", tip, selected);
    this.tab = tab;
  }

  /**
   * available if the connection settings supports the option
   *
   * @return whether available
   */
  @Override
  public boolean isAvailable() {
    return super.isAvailable() && !(tab.connectionSettings == null || !tab.connectionSettings.supportsOption(flag));
  }
}
