package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Statement builder for any SQL format, quoting names as that format does.
 */
public class SqlStatementBuilder extends NodeContentProvider {

    public SqlStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String quote(String identifier) {
        if (format.isMySQL()) {
            return quoteWith(identifier, "`", "`");
        } else if (format.isMSSQL() || format.isSybase()) {
            return quoteWith(identifier, "[", "]");
        }
        return super.quote(identifier);
    }
}
