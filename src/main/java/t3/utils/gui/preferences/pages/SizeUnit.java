package t3.utils.gui.preferences.pages;

import java.util.Arrays;
import java.util.Optional;

/**
 * Unit of the Collection history size limit, with its text and its size in bytes.
 */
public enum SizeUnit {
    MB("MB", 1024L * 1024),
    GB("GB", 1024L * 1024 * 1024);

    private final String value;
    private final long bytes;

    SizeUnit(String value, long bytes) {
        this.value = value;
        this.bytes = bytes;
    }

    public String getValue() {
        return value;
    }

    public long getBytes() {
        return bytes;
    }

    public static Optional<SizeUnit> fromString(String text) {
        return Arrays.stream(values()).filter(u -> u.value.equalsIgnoreCase(text)).findFirst();
    }
}
