package t3.utils.export;

/**
 * The value chosen in a row of an import mapping table, shown by its name.
 */
public class ColumnValue {

    public final String name;

    public ColumnValue(String name) {
        this.name = name;
    }
}
