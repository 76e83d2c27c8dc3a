package t3.eldanex.gui.onboarding;

import java.util.function.BooleanSupplier;

import t3.utils.connman.version.SimpleVersion;

/**
 * A notification: which one it is, its text, its severity, whether it is shown by default, and the
 * version it is about (a dismissal is remembered per version). A feature authorization rule from
 * {@link RuleFactory} instead carries its scope and the condition under which it grants.
 */
public class FeatureRule {

    public final Feature feature;
    public final String message;
    public boolean isDefault;
    public NoticeLevel kind;
    public SimpleVersion version;
    /** The scope of an authorization rule; null where it holds everywhere. */
    public RuleSpec spec;
    /** Whether an authorization rule grants its features at the time it is asked. */
    public BooleanSupplier grants;

    public FeatureRule(Feature feature, String message) {
        this.feature = feature;
        this.message = message;
    }

    FeatureRule(RuleSpec spec, BooleanSupplier grants) {
        this((Feature) null, null);
        this.spec = spec;
        this.grants = grants;
    }
}
