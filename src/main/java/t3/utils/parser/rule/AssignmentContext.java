/*
 * parse-tree node pairing a ConnectionNode left side with a BaseNode right side; its listener and
 * visitor hooks forward to the assignment callbacks only for RuleListener and RuleVisitor
 */
package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class AssignmentContext extends ParserRuleContext {
	public ConnectionNode getLeftSideContext() {
		// index 0 means the first child of that class in child order; null when no such child
		// exists
		return (ConnectionNode) this.getRuleContext(ConnectionNode.class, 0);
	}

	public BaseNode getRightSideContext() {
		return (BaseNode) this.getRuleContext(BaseNode.class, 0);
	}

	public AssignmentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 71;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterAssignment(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitAssignment(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// a visitor that is not a RuleVisitor still reaches both sides through visitChildren
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitAssignment(this)
				: visitor.visitChildren(this);
	}
}
