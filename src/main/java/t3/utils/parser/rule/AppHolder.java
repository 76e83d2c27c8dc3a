package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse tree node for the "app holder" rule of the rule grammar, walked by RuleListener and
 * RuleVisitor.
 */
public class AppHolder extends ParserRuleContext {
	public AppHolder(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 104;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterAppHolder(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitAppHolder(this);
		}
	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitAppHolder(this)
				: visitor.visitChildren(this);
	}
}
