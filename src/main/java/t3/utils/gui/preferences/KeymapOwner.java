package t3.utils.gui.preferences;

import t3.utils.gui.preferences.pages.PeriodUnit;

/**
 * The age after which Collection history items are purged, such as 30 days; stored in the settings
 * as "30 Days".
 */
public class KeymapOwner {
    private final int amount;
    private final PeriodUnit unit;

    public KeymapOwner(int amount, PeriodUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public PeriodUnit getUnit() {
        return unit;
    }

    public static boolean isDays(String text) {
        return PeriodUnit.DAY.getValue().equalsIgnoreCase(text);
    }

    public static boolean isMonths(String text) {
        return PeriodUnit.MONTH.getValue().equalsIgnoreCase(text);
    }

    /** The period of a setting string, or null when the string is missing or malformed. */
    public static KeymapOwner parse(String setting) {
        if (setting == null) {
            return null;
        }
        String[] parts = setting.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].matches("\\d+")) {
            return null;
        }
        return PeriodUnit.fromString(parts[1]).map(u -> new KeymapOwner(Integer.parseInt(parts[0]), u)).orElse(null);
    }

    public static String toSettingString(KeymapOwner period) {
        return period.amount + " " + period.unit.getValue();
    }
}
