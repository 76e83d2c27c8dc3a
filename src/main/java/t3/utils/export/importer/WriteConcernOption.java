/*
 * ImportOption that carries a value: toOptionValue pairs the flag with the stored write concern,
 * e.g. the write-concern flag with "{w:0}" as AbstractRestoreTab sets it.
 */
package t3.utils.export.importer;

import app.utils.OptionValue;

public class WriteConcernOption extends ImportOption {
  String writeConcern;
  final AbstractRestoreTab tab;

  public WriteConcernOption(final AbstractRestoreTab tab, final String flag, final String text, final String tip, final boolean selected, final String writeConcern) {
    super(tab, flag, text, tip, selected);
    this.tab = tab;
    this.writeConcern = writeConcern;
  }

  @Override
  public OptionValue toOptionValue() {
    return new OptionValue(flag, writeConcern);
  }
}
