package t3.utils.analytics;

/**
 * Tracks user interactions with the application; the analytics service is not rebuilt, so this
 * marks the tracker that the application holds.
 */
public interface AnalyticsTracker {
}
