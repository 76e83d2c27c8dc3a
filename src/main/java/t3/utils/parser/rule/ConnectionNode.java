package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Generic context of the expression rule of the rule grammar; its labelled alternatives
 * (BinaryExprContext, LabeledStatementContext) take over its state through copyFrom.
 */
public class ConnectionNode extends ParserRuleContext {
	public ConnectionNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	public ConnectionNode() { }

	@Override
	public int getRuleIndex() {
		return 99;
	}

	/**
	 * Narrows copyFrom to this rule, so alternatives copy only from a generic context.
	 */
	public void copyFrom(ConnectionNode ctx) {
		super.copyFrom(ctx);
	}
}
