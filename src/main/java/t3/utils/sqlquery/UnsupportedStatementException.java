/*
 * Statement error whose message reads "<what> statements are not supported"; it also keeps the
 * translator that raised it.
 */
package t3.utils.sqlquery;

import org.antlr.v4.runtime.ParserRuleContext;

class UnsupportedStatementException extends StatementException {
    final StatementTranslator parser;

    public UnsupportedStatementException(StatementTranslator parser, ParserRuleContext ctx, String what) {
        super(parser, ctx, String.format("%s statements are not supported", new Object[] { what }));
        this.parser = parser;
    }
}
