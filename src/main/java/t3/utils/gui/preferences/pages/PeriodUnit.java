package t3.utils.gui.preferences.pages;

import java.util.Arrays;
import java.util.Optional;

/**
 * Unit of the age after which Collection history items are purged, with the text shown in the
 * unit combo and stored in the setting.
 */
public enum PeriodUnit {
    DAY("Days"),
    MONTH("Months");

    private final String value;

    PeriodUnit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Optional<PeriodUnit> fromString(String text) {
        return Arrays.stream(values()).filter(u -> u.value.equalsIgnoreCase(text)).findFirst();
    }
}
