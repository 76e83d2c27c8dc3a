/*
 * parse-tree node for a class body: modifiers, name, type and body subtrees, repeated member
 * subtrees, and semicolon, paren, comma, identifier and brace tokens; single-child getters take
 * index 0 and return null when absent, the plural getters return raw lists in child order, and the
 * hooks call the class-body callbacks only on RuleListener and RuleVisitor
 */
package t3.utils.parser.rule;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ClassBodyContext extends ParserRuleContext {
	public TerminalNode getSemicolonToken() {
		return this.getToken(130, 0);
	}

	public BodyContext getBodyContext() {
		return (BodyContext) this.getRuleContext(BodyContext.class, 0);
	}

	public NameContext getNameContext() {
		return (NameContext) this.getRuleContext(NameContext.class, 0);
	}

	public ConnectionTreeView getTypeContext() {
		return (ConnectionTreeView) this.getRuleContext(ConnectionTreeView.class, 0);
	}

	public ModifiersContext getModifiersContext() {
		return (ModifiersContext) this.getRuleContext(ModifiersContext.class, 0);
	}

	public TerminalNode getCommaToken() {
		return this.getToken(64, 0);
	}

	public TerminalNode getIdentifierToken() {
		return this.getToken(31, 0);
	}

	public TerminalNode getRightBraceToken() {
		return this.getToken(144, 0);
	}

	/**
	 * semicolons can repeat, so they are read as a list or by position; getSemicolon(1) is the
	 * second token of that type and null when only one exists
	 */
	public List getSemicolonTokens() {
		return this.getTokens(4);
	}

	public TerminalNode getSemicolon(int index) {
		return this.getToken(4, index);
	}

	/**
	 * every ContextMenuOwner child, matched by class so subclasses count too; empty when the body
	 * has no members
	 */
	public List getMemberContexts() {
		return this.getRuleContexts(ContextMenuOwner.class);
	}

	public ContextMenuOwner getMember(int index) {
		return (ContextMenuOwner) this.getRuleContext(ContextMenuOwner.class, index);
	}

	public List getLeftParenTokens() {
		return this.getTokens(5);
	}

	public TerminalNode getLeftParen(int index) {
		return this.getToken(5, index);
	}

	public List getRightParenTokens() {
		return this.getTokens(6);
	}

	public TerminalNode getRightParen(int index) {
		return this.getToken(6, index);
	}

	public ClassBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * fixed index the parser uses to look up this rule's name, for example when printing the tree
	 * with toStringTree
	 */
	@Override
	public int getRuleIndex() {
		return 33;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterClassBody(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitClassBody(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitClassBody(this)
				: visitor.visitChildren(this);
	}
}
