package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Generic context of the iteration rule, whose labelled alternative ExprBaseAltContext takes over its
 * state once the alternative is known.
 */
public class ExprBaseContext extends ParserRuleContext {
	public ExprBaseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public ExprBaseContext() { }

	@Override public int getRuleIndex() { return ParseResultContext.RULE_ITERATION; }

	public void copyFromContext(ExprBaseContext ctx) {
		super.copyFrom(ctx);
	}
}
