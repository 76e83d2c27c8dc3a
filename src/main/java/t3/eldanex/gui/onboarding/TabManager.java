package t3.eldanex.gui.onboarding;

import t3.eldanex.gui.notifications.NotificationBar;

/**
 * Shows notifications in the main window: those that services raise, and those that the
 * application opens itself, such as a running update download.
 */
public interface TabManager extends TabListener {

    /**
     * Shows the notification.
     */
    void openTab(FeatureRule notification);

    /**
     * Lays the shown notifications out again, after the window around them changed.
     */
    void refresh();

    /**
     * The bar that holds the shown notifications.
     */
    NotificationBar getQueryFileManager();
}
