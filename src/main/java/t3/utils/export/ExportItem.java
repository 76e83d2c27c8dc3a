package t3.utils.export;

/**
 * An item offered in the export viewer, shown by its name.
 */
public class ExportItem {

    public final String name;

    public ExportItem(String name) {
        this.name = name;
    }
}
