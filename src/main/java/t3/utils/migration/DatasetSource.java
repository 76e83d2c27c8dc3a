package t3.utils.migration;

/**
 * Where the rows of a migrated dataset come from: a table or a query of the SQL database.
 */
public abstract class DatasetSource {

    private final String name;

    protected DatasetSource(String name) {
        this.name = name;
    }

    /** The name the dataset's documents or field go by. */
    public String getName() {
        return name;
    }
}
