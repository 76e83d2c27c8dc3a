package t3.utils.gui.dialogs;

/**
 * The user's answer when a tab with unsaved changes is closed.
 */
public enum SaveChoice {
    SAVE,
    SAVE_AS_QUERY,
    DO_NOT_SAVE,
    CANCEL
}
