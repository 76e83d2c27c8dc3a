package t3.veltavio.connection;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.SqlStatementBuilder;

/**
 * Connection builder of one SQL format; gives the statement builder for that format.
 */
public class SqlConnectionBuilder {

    private final SqlFormat format;

    public SqlConnectionBuilder(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    public SqlStatementBuilder createStatementBuilder() {
        return new SqlStatementBuilder(format);
    }
}
