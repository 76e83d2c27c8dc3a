package t3.utils.export.importer;

import t3.utils.export.ContentPiece;

/**
 * What the restore tab's target selector shows: the target connection, or a prompt to choose one.
 */
class TargetChangeListener implements ContentPiece {

  final AbstractRestoreTab tab;

  TargetChangeListener(final AbstractRestoreTab tab) {
    this.tab = tab;
  }

  @Override
  public String getConnectionName() {
    return tab.targetConnection == null ? null : tab.targetConnection.getConnectionInfo().getDisplayString();
  }

  @Override
  public String getName() {
    return getConnectionName();
  }

  @Override
  public String getMissingSourceMessage() {
    return tab.targetConnection == null ? "Select target connection" : null;
  }
}
