package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Generic context of the expression rule. The parser replaces it by one of its labelled
 * alternatives (a call, a member access, a literal, ...), which take over its state through copyFrom.
 */
public class ExprContext extends ParserRuleContext {
	public ExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public ExprContext() { }

	@Override public int getRuleIndex() { return ParseResultContext.RULE_EXPR; }

	/**
	 * Narrows copyFrom to this rule, so alternatives copy only from a generic expression context.
	 */
	public void copyFrom(ExprContext ctx) {
		super.copyFrom(ctx);
	}
}
