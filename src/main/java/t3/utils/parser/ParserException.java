package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * Error found while reading a parse tree, tied to the rule context where it was found; its message
 * names the line and column of that context.
 */
public class ParserException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ParserException(String message, ParserRuleContext ctx, String query) {
		super(message + position(ctx) + (query == null ? "" : ": " + query));
	}

	public ParserException(String message, ParserRuleContext ctx, Throwable cause) {
		super(message + position(ctx), cause);
	}

	private static String position(ParserRuleContext ctx) {
		Token start = ctx == null ? null : ctx.getStart();
		return start == null ? "" : " at line " + start.getLine() + ":" + start.getCharPositionInLine();
	}
}
