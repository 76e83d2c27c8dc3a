package app.utils;

/**
 * Formats byte counts in a readable unit, such as "1.5 MB".
 */
public final class SizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private SizeFormat() {
    }

    public static String formatSize(Number bytes) {
        if (bytes == null) {
            return "";
        }
        double size = bytes.doubleValue();
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format("%,d %s", bytes.longValue(), UNITS[0]) : String.format("%.1f %s", size, UNITS[unit]);
    }
}
