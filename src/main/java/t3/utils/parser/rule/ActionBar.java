package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse tree node for the "action bar" rule of the rule grammar, walked by RuleListener and
 * RuleVisitor.
 */
public class ActionBar extends ParserRuleContext {
	public ActionBar(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 100;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterActionBar(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitActionBar(this);
		}
	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitActionBar(this)
				: visitor.visitChildren(this);
	}
}
