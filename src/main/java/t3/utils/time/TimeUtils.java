package t3.utils.time;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for epoch values and instants shown in the configured display time zone.
 */
public class TimeUtils {

    /** Last millisecond of the year 9999, the latest date the date formats can show. */
    private static final long MAX_EPOCH_MILLIS = 253402300799999L;

    /**
     * Whether the value, counted in the given unit since the epoch, is a date that can be shown.
     */
    public static boolean isValidEpoch(long value, TimeUnit unit) {
        long millis = unit.toMillis(value);
        return millis >= 0 && millis <= MAX_EPOCH_MILLIS;
    }

    public static ZonedDateTime toZoned(Instant instant, String timeZone) {
        return instant.atZone(TimeZoneUtils.toZoneId(timeZone));
    }
}
