package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse tree node for the "annotation arg" rule of the rule grammar, walked by RuleListener and
 * RuleVisitor.
 */
public class AnnotationArgContext extends ParserRuleContext {
	public AnnotationArgContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 102;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterAnnotationArg(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitAnnotationArg(this);
		}
	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitAnnotationArg(this)
				: visitor.visitChildren(this);
	}
}
