package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse tree node for the "always show auth db listener" rule of the rule grammar, walked by
 * RuleListener and RuleVisitor.
 */
public class AlwaysShowAuthDbListener extends ParserRuleContext {
	public AlwaysShowAuthDbListener(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 101;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterAlwaysShowAuthDbListener(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitAlwaysShowAuthDbListener(this);
		}
	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitAlwaysShowAuthDbListener(this)
				: visitor.visitChildren(this);
	}
}
