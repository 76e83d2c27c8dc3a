package t3.utils.gui.dialogs;

/**
 * What the user chose when closing a tab with unsaved changes.
 */
public enum CloseAction {
    SAVE,
    SAVE_AS_SCRIPT,
    SAVE_AS_QUERY,
    SAVE_AS_FILE,
    DISCARD,
    DISCARD_ALL,
    CANCEL
}
