package t3.utils.time;

import java.time.LocalDate;

/**
 * Calendar date helpers.
 */
public class DateUtil {

    /** The current date in the system's time zone. */
    public static LocalDate today() {
        return LocalDate.now();
    }
}
