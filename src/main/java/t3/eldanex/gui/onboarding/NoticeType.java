package t3.eldanex.gui.onboarding;

/**
 * Identifies a notice shown above the query editor.
 */
public enum NoticeType {
    TYPESCRIPTENGINE_WARMING_UP
}
