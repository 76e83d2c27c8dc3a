/*
 * Parser error raised for SQL input, carrying the ANTLR rule context plus either the query text or
 * the underlying cause.
 */
package t3.utils.sqlquery;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.parser.ParserException;

public class SqlParseException extends ParserException {
    public SqlParseException(String message, ParserRuleContext ctx, String query) {
        super(message, ctx, query);
    }

    public SqlParseException(String message, ParserRuleContext ctx, Throwable cause) {
        super(message, ctx, cause);
    }
}
