package t3.eldanex.gui.onboarding;

/**
 * Identifies a notification that the main window can show, and under which its dismissal is
 * remembered.
 */
public enum Feature {
    UPDATE_AVAILABLE,
    UPDATE_DOWNLOADING
}
