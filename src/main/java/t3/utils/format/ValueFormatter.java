package t3.utils.format;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Formats values for display in lists, such as the last-modified date of a saved query.
 */
public class ValueFormatter {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ValueFormatter() {
    }

    /**
     * A date, instant or epoch-millisecond value in local time; null gives an empty text.
     */
    public static String formatDate(Object value) {
        if (value == null) return "";
        Instant instant;
        if (value instanceof Date date) {
            instant = date.toInstant();
        } else if (value instanceof Instant i) {
            instant = i;
        } else if (value instanceof Number millis) {
            instant = Instant.ofEpochMilli(millis.longValue());
        } else if (value instanceof LocalDateTime dateTime) {
            return DATE_FORMAT.format(dateTime);
        } else {
            return value.toString();
        }
        return DATE_FORMAT.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
    }
}
