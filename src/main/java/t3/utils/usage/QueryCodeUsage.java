package t3.utils.usage;

import t3.utils.achievements.AchievementTracker;

/**
 * Records that query code was generated, for the feature tips.
 */
public enum QueryCodeUsage {
    INSTANCE;

    public void markQueryCodeGenerated() {
        AchievementTracker.INSTANCE.record(ExtraUsageEvent.QUERY_CODE_GENERATED);
    }
}
