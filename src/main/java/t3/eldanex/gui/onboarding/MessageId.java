package t3.eldanex.gui.onboarding;

/**
 * Identifies a message shown in the message area of a script editor.
 */
public enum MessageId {
    SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT
}
