package t3.utils.sqlquery;

/**
 * Translation of one SQL statement into a SqlQuery; errors raised while translating quote its
 * text.
 */
public class StatementTranslator {
    private final String sql;

    public StatementTranslator(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
