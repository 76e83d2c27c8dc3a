package t3.eldanex.gui.onboarding;

import t3.utils.connman.version.SimpleVersion;

/**
 * What a feature rule is scoped to: the release (major and minor number) it applies to, and, for a
 * version-scoped rule, the version it is limited to (null otherwise).
 */
public record RuleSpec(int major, int minor, SimpleVersion version) {

    public static RuleSpec of(int major, int minor) {
        return new RuleSpec(major, minor, null);
    }

    public static RuleSpec ofVersion(int major, int minor, SimpleVersion version) {
        return new RuleSpec(major, minor, version);
    }
}
