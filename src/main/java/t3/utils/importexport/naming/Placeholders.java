package t3.utils.importexport.naming;

/**
 * The placeholders that an export file name template may hold; {@link FileNameBuilder} puts the
 * export source's name and the export time in their place.
 */
public final class Placeholders {

    public static final String EXPORT_SOURCE = "{source}";

    public static final String DATETIME = "{datetime}";

    public static final String DATE = "{date}";

    public static final String TIME = "{time}";

    private Placeholders() {
    }
}
