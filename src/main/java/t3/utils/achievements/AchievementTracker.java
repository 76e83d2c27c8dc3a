package t3.utils.achievements;

import java.util.EnumSet;
import java.util.Set;

import t3.eldanex.gui.tips.FeatureTip;
import t3.eldanex.gui.tips.FeatureTipGroups;

/**
 * Keeps which feature tips the user has completed in this session, from the telemetry and usage
 * events that count for them.
 */
public enum AchievementTracker {
    INSTANCE;

    private final Set<FeatureTip> completed = EnumSet.noneOf(FeatureTip.class);

    /** Marks the tip that the event counts for, if any, as completed. */
    public synchronized void record(Object event) {
        FeatureTip tip = FeatureTipGroups.TIP_BY_EVENT.get(event);
        if (tip != null) {
            completed.add(tip);
        }
    }

    /** A copy of the completed tips. */
    public synchronized Set<FeatureTip> getProgress() {
        return Set.copyOf(completed);
    }
}
