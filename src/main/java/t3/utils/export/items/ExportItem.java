package t3.utils.export.items;

import t3.utils.export.formatoptions.ExportOptions;

/**
 * One entry of a restore tab (a dump archive or folder to restore) with the mongorestore options
 * it is run with.
 */
public class ExportItem {
  private final String source;
  private final ExportOptions options = new ExportOptions();

  public ExportItem(final String source) {
    this.source = source;
  }

  /** The archive or folder this entry restores. */
  public String getSource() {
    return source;
  }

  public ExportOptions getOptions() {
    return options;
  }
}
