package t3.eldanex.gui.onboarding;

/**
 * The severity with which a notification is shown.
 */
public enum NoticeLevel {
    WARNING
}
