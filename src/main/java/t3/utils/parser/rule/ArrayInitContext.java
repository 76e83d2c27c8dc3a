/*
 * parse-tree node for a braced initializer holding element subtrees separated by comma tokens; the
 * getters pick children by token type or by ElementContext class, and the enter, exit and accept
 * hooks route RuleListener and RuleVisitor callers to the array-init callbacks, while any other
 * listener gets no call and any other visitor just walks the children
 */
package t3.utils.parser.rule;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ArrayInitContext extends ParserRuleContext {
	public TerminalNode getLeftBraceToken() {
		return this.getToken(168, 0);
	}

	/**
	 * raw list of every ElementContext child in child order, so callers cast each entry; empty for
	 * an initializer with no elements
	 */
	public List getElementContexts() {
		return this.getRuleContexts(ElementContext.class);
	}

	public ElementContext getElement(int index) {
		return (ElementContext) this.getRuleContext(ElementContext.class, index);
	}

	public TerminalNode getRightBraceToken() {
		return this.getToken(169, 0);
	}

	public List getCommaTokens() {
		return this.getTokens(6);
	}

	public TerminalNode getComma(int index) {
		return this.getToken(6, index);
	}

	public ArrayInitContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 98;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterArrayInit(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitArrayInit(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitArrayInit(this)
				: visitor.visitChildren(this);
	}
}
