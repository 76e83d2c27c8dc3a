package t3.utils.time;

import java.time.format.DateTimeFormatter;

/**
 * Date formats used when values are written in the shell's extended-JSON form.
 */
public class ShellContexts {

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /** ISO-8601 date and time with milliseconds and offset, "Z" for UTC. */
    public static DateTimeFormatter dateFormatter() {
        return DATE_FORMATTER;
    }
}
