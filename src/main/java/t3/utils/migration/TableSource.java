package t3.utils.migration;

/**
 * A dataset read from one table of the SQL database.
 */
public class TableSource extends DatasetSource {

    private final String title;

    /**
     * @param title the table as the user sees it, with its schema
     */
    public TableSource(String name, String title) {
        super(name);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
