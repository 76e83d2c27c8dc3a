/*
 * labeled-alternative node wrapping a StatementContext; it is built by copying a generic
 * ConnectionNode and dispatches to the labeled-statement callbacks for RuleListener and
 * RuleVisitor only
 */
package t3.utils.parser.rule;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class LabeledStatementContext extends ConnectionNode {
	public StatementContext getStatementContext() {
		// first StatementContext child, null when the labeled form holds none; any later statement
		// child needs getRuleContext with a higher index
		return (StatementContext) this.getRuleContext(StatementContext.class, 0);
	}

	// takes over the state of the generic context this alternative replaces
	public LabeledStatementContext(ConnectionNode context) {
		this.copyFrom(context);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterLabeledStatement(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitLabeledStatement(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitLabeledStatement(this)
				: visitor.visitChildren(this);
	}
}
