package t3.utils.export.importer;

/**
 * The restore option for users and roles, which mongorestore does not allow together with oplog
 * replay: it is unavailable while the tab's oplog replay option is selected.
 */
class PreferenceContentProvider extends ImportOption {

  PreferenceContentProvider(final AbstractRestoreTab tab, final String flag, final String text, final String tip, final boolean selected) {
    super(tab, flag, text, tip, selected);
  }

  @Override
  public boolean isAvailable() {
    return super.isAvailable() && (tab.oplogReplayOption == null || !tab.oplogReplayOption.isSelected());
  }
}
