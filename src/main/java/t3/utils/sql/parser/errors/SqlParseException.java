package t3.utils.sql.parser.errors;

import t3.utils.errors.ParseError;

/**
 * SQL text that cannot be run as a query, with the offset in the text where the fault lies.
 */
public class SqlParseException extends ParseError {
    private static final long serialVersionUID = 1L;

    public SqlParseException(String message) {
        this(message, 0);
    }

    public SqlParseException(String message, int offset) {
        super(message, offset);
    }
}
