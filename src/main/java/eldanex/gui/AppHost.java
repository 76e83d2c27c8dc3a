package eldanex.gui;

import t3.utils.analytics.AnalyticsTracker;
import t3.utils.preferences.UserPreferences;

/**
 * The application services that the main window reaches through its controller.
 */
public interface AppHost {

    AnalyticsTracker getAnalyticsTracker();

    UserPreferences getUserPreferences();
}
