package t3.utils.sqlquery;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An error in a statement being translated, quoting the statement.
 */
class StatementException extends SqlParseException {

    public StatementException(StatementTranslator translator, ParserRuleContext ctx, String message) {
        super(message, ctx, translator.getSql());
    }
}
