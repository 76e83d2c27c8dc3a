package t3.utils.dates;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Shows an instant as a date and time of the user's time zone and locale.
 */
public final class DateFormatter {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    private DateFormatter() {
    }

    public static String format(Instant instant) {
        return instant == null ? "" : FORMAT.withZone(ZoneId.systemDefault()).format(instant);
    }
}
