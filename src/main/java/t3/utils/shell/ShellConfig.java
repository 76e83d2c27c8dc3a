package t3.utils.shell;

import java.util.Objects;

/**
 * Which shell executable the IntelliShell runs: its source, its path and its version. It is
 * saved in the settings' tool path map as a key for the source and a value that holds all three.
 */
public class ShellConfig {
    private static final String KEY_PREFIX = "mongo.";
    private static final String SEPARATOR = "|";

    private final ShellSource source;
    private final String path;
    private final ShellVersion shellVersion;

    public ShellConfig(ShellSource source, String path, ShellVersion shellVersion) {
        this.source = source;
        this.path = path == null ? "" : path;
        this.shellVersion = shellVersion == null ? ShellVersion.DEFAULT : shellVersion;
    }

    /** The key under which the config of the given source is saved. */
    public static String keyFor(ShellSource source) {
        return KEY_PREFIX + source.getPropertiesKey();
    }

    /** The config saved as the given value, or null when the value is not one. */
    static ShellConfig fromValue(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\\" + SEPARATOR, 3);
        if (parts.length < 3) {
            return null;
        }
        ShellSource source = ShellSource.fromPropertiesKey(parts[0]);
        if (source == null) {
            return null;
        }
        return new ShellConfig(source, parts[2], ShellVersion.fromPropertyString(parts[1]));
    }

    public String getKey() {
        return keyFor(source);
    }

    public String getValue() {
        return source.getPropertiesKey() + SEPARATOR + shellVersion.getPropertyString() + SEPARATOR + path;
    }

    public ShellSource getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    public ShellVersion getShellVersion() {
        return shellVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShellConfig)) {
            return false;
        }
        ShellConfig other = (ShellConfig) o;
        return source == other.source && path.equals(other.path) && shellVersion == other.shellVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, path, shellVersion);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
