package t3.utils.os;

import java.util.Objects;

import app.utils.Platform;

/**
 * A macOS release, known by its major version number; it equals the running system's
 * {@link Platform.Version} when the application runs on that release.
 */
public final class MacVersion {

    /** Big Sur reports 11, or 10.16 to applications in compatibility mode. */
    public static final MacVersion BIGSUR = new MacVersion("Big Sur", "11", "10.16");

    private final String name;
    private final String[] versionPrefixes;

    private MacVersion(String name, String... versionPrefixes) {
        this.name = name;
        this.versionPrefixes = versionPrefixes;
    }

    public String getName() {
        return name;
    }

    private boolean matches(String versionText) {
        for (String prefix : versionPrefixes) {
            if (versionText.equals(prefix) || versionText.startsWith(prefix + ".")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Platform.Version) {
            return Platform.isMac() && matches(((Platform.Version) o).getVersionText());
        }
        return o == this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
