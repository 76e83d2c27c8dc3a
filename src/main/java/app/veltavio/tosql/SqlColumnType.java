/*
 * Pairs the type name used in SQL with the label shown to users, which defaults to that same name,
 * and tags both with the SqlType they describe.
 */
package app.veltavio.tosql;

public class SqlColumnType {

    private final String sqlName;
    private final String displayString;
    final SqlType type;

    SqlColumnType(SqlType type, String sqlName) {
        this(type, sqlName, sqlName);
    }

    SqlColumnType(SqlType type, String sqlName, String displayString) {
        this.type = type;
        this.sqlName = sqlName;
        this.displayString = displayString;
    }

    public String getSqlName() {
        return sqlName;
    }

    public String getDisplayString() {
        return displayString;
    }
}
