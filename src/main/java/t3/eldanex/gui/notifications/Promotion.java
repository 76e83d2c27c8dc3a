package t3.eldanex.gui.notifications;

/**
 * Identifies a banner of the main window's notification area; the settings remember by name which
 * were already shown.
 */
public enum Promotion {
    SUMMER_SURVEY_PROMOTION,
    ORACLE_CHANGE,
    TEAM_SHARING_EMAIL_VERIFICATION
}
