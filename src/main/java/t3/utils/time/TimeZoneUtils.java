package t3.utils.time;

import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Turns the date display time-zone setting ("Local Time Zone", "UTC" or an offset such as "+05:30")
 * into a ZoneId.
 */
public class TimeZoneUtils {

    public static final String LOCAL_TIME_ZONE = "Local Time Zone";

    public static ZoneId toZoneId(String timeZone) {
        if (timeZone == null || timeZone.isEmpty() || LOCAL_TIME_ZONE.equals(timeZone)) {
            return ZoneId.systemDefault();
        }
        if ("UTC".equals(timeZone)) {
            return ZoneOffset.UTC;
        }
        return ZoneId.of(timeZone);
    }
}
