package t3.eldanex.gui.onboarding;

import t3.utils.connman.version.SimpleVersion;

/**
 * A notification: which one it is, its text, its severity, whether it is shown by default, and the
 * version it is about (a dismissal is remembered per version).
 */
public class FeatureRule {

    public final Feature feature;
    public final String message;
    public boolean isDefault;
    public NoticeLevel kind;
    public SimpleVersion version;

    public FeatureRule(Feature feature, String message) {
        this.feature = feature;
        this.message = message;
    }
}
