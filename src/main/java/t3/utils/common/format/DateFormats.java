package t3.utils.common.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared date formats of the UI; they are used on the UI thread only, since DateFormat is not
 * thread-safe.
 */
public final class DateFormats {

    /** The date and time to the second, as the query profiler shows when a query ran. */
    public static final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DateFormats() {
    }
}
