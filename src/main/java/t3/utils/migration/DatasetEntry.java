package t3.utils.migration;

/**
 * A dataset of a migration as the lists of the field editor show it.
 */
public class DatasetEntry {

    private final DatasetSource source;

    public DatasetEntry(DatasetSource source) {
        this.source = source;
    }

    public DatasetSource getSource() {
        return source;
    }
}
