package t3.utils.importexport.naming;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Builds an export file's name from the file name template of the export settings.
 */
public final class FileNameBuilder {

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH-mm-ss");

    private FileNameBuilder() {
    }

    /**
     * The template with its placeholders filled in; a blank template gives the source name.
     */
    public static String build(Object sourceName, String template) {
        String name = String.valueOf(sourceName);
        if (template == null || template.isBlank()) {
            return name;
        }
        LocalDateTime now = LocalDateTime.now();
        return template
                .replace(Placeholders.EXPORT_SOURCE, name)
                .replace(Placeholders.DATETIME, DATETIME.format(now))
                .replace(Placeholders.DATE, DATE.format(now))
                .replace(Placeholders.TIME, TIME.format(now));
    }
}
