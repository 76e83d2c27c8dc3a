package t3.utils.migration;

/**
 * A dataset read from the result of an SQL query.
 */
public class QuerySource extends DatasetSource {

    private final String sql;

    public QuerySource(String name, String sql) {
        super(name);
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
