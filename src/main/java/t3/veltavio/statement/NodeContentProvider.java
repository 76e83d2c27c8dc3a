package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Builds the pieces of SQL statements for one SQL format; this base quotes names the ANSI way.
 */
public class NodeContentProvider {

    protected final SqlFormat format;

    public NodeContentProvider(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    /**
     * Quotes an identifier so that any name, even one holding the quote character, is read as one
     * name.
     */
    public String quote(String identifier) {
        return quoteWith(identifier, "\"", "\"");
    }

    protected static String quoteWith(String identifier, String open, String close) {
        return open + identifier.replace(close, close + close) + close;
    }
}
