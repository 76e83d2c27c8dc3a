/*
 * labeled-alternative node for a two-operand expression whose operands are ConnectionNode
 * children; the operator is found by testing the nine operator getters, each null when its token
 * type is absent; it has no getRuleIndex of its own, so the rule index comes from ConnectionNode
 */
package t3.utils.parser.rule;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BinaryExprContext extends ConnectionNode {
	public List getOperandContexts() {
		return this.getRuleContexts(ConnectionNode.class);
	}

	/**
	 * operands follow child order: for children left, operator, right, index 0 gives left, 1 gives
	 * right and 2 gives null
	 */
	public ConnectionNode getOperand(int index) {
		return (ConnectionNode) this.getRuleContext(ConnectionNode.class, index);
	}

	public TerminalNode getPlusToken() {
		return this.getToken(8, 0);
	}

	public TerminalNode getMinusToken() {
		return this.getToken(13, 0);
	}

	public TerminalNode getStarToken() {
		return this.getToken(14, 0);
	}

	public TerminalNode getSlashToken() {
		return this.getToken(9, 0);
	}

	public TerminalNode getPercentToken() {
		return this.getToken(10, 0);
	}

	public TerminalNode getAndToken() {
		return this.getToken(15, 0);
	}

	public TerminalNode getOrToken() {
		return this.getToken(16, 0);
	}

	public TerminalNode getEqualToken() {
		return this.getToken(17, 0);
	}

	public TerminalNode getNotEqualToken() {
		return this.getToken(18, 0);
	}

	// takes over the state of the generic context this alternative replaces
	public BinaryExprContext(ConnectionNode context) {
		// copyFrom brings over the parent link, invoking state and start and stop tokens, so the
		// new node can stand where the generic one was
		this.copyFrom(context);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterBinaryExpr(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitBinaryExpr(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitBinaryExpr(this)
				: visitor.visitChildren(this);
	}
}
