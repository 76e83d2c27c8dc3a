package app.utils.uuid;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import t3.utils.connman.version.SimpleVersion;

/**
 * The user-interface variants tried out side by side, each in group "A" or "B". An installation
 * older than a variant keeps its default group; a newer one is put in a random group.
 */
public enum ToolbarSetting {
    GlobalToolbar("globalToolbar", SimpleVersion.of(2023, 4, 1), "B"),
    FeatureTour("featureTour", SimpleVersion.of(2023, 4, 1), "B"),
    VQB("vqb", SimpleVersion.of(2023, 4, 1), "A");

    private final String propertyString;
    private final SimpleVersion versionIntroduced;
    private final String defaultGroup;

    ToolbarSetting(String propertyString, SimpleVersion versionIntroduced, String defaultGroup) {
        this.propertyString = propertyString;
        this.versionIntroduced = versionIntroduced;
        this.defaultGroup = defaultGroup;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public SimpleVersion getVersionIntroduced() {
        return versionIntroduced;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

    /** Draws the group of a new installation, "A" or "B" with equal chance. */
    public Supplier<String> getGroupSupplier() {
        return () -> ThreadLocalRandom.current().nextBoolean() ? "A" : "B";
    }
}
