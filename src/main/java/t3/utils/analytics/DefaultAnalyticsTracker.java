package t3.utils.analytics;

/**
 * Stand-in analytics tracker: the analytics service is not rebuilt, so it records nothing.
 */
public class DefaultAnalyticsTracker implements AnalyticsTracker {
}
