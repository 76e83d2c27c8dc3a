package t3.utils.analytics;

import t3.utils.achievements.AchievementTracker;
import t3.utils.telemetry.Telemetry;

/**
 * Local usage analytics: feeds telemetry events to the achievement tracker. Nothing leaves the
 * machine.
 */
public enum UsageAnalytics {
    INSTANCE;

    private boolean initialized;

    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        Telemetry.INSTANCE.addListener((event, document) -> AchievementTracker.INSTANCE.record(event));
    }
}
