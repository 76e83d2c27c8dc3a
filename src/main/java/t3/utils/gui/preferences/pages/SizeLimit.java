package t3.utils.gui.preferences.pages;

/**
 * The most disk space Collection history may use, such as 500 MB; stored in the settings as
 * "500 MB".
 */
public class SizeLimit {
    private final long amount;
    private final SizeUnit unit;

    public SizeLimit(long amount, SizeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long getAmount() {
        return amount;
    }

    public SizeUnit getUnit() {
        return unit;
    }

    public long getLimitBytes() {
        return amount * unit.getBytes();
    }

    public static boolean isMegabytes(String text) {
        return SizeUnit.MB.getValue().equalsIgnoreCase(text);
    }

    public static boolean isGigabytes(String text) {
        return SizeUnit.GB.getValue().equalsIgnoreCase(text);
    }

    /** The limit of a setting string, or null when the string is missing or malformed. */
    public static SizeLimit parse(String setting) {
        if (setting == null) {
            return null;
        }
        String[] parts = setting.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].matches("\\d+")) {
            return null;
        }
        return SizeUnit.fromString(parts[1]).map(u -> new SizeLimit(Long.parseLong(parts[0]), u)).orElse(null);
    }

    public static String toSettingString(SizeLimit limit) {
        return limit.amount + " " + limit.unit.getValue();
    }
}
