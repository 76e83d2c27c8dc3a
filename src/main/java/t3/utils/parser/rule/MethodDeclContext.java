/*
 * parse-tree node for a method declaration: return type or void token, name token, parameter
 * subtrees with commas, body statements or a block, public and static tokens, and type, throws and
 * annotation subtrees; getters pick children by token type or context class and return null or an
 * empty list when absent, and the hooks reach the method-declaration callbacks only for
 * RuleListener and RuleVisitor
 */
package t3.utils.parser.rule;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class MethodDeclContext extends ParserRuleContext {
	public TerminalNode getNameToken() {
		return this.getToken(141, 0);
	}

	public ReturnTypeContext getReturnTypeContext() {
		return (ReturnTypeContext) this.getRuleContext(ReturnTypeContext.class, 0);
	}

	public TerminalNode getVoidToken() {
		return this.getToken(131, 0);
	}

	/**
	 * parameters are NodeContentProvider children in declaration order; getParameter(0) is the
	 * first, and a method with none yields an empty list and null
	 */
	public List getParameterContexts() {
		return this.getRuleContexts(NodeContentProvider.class);
	}

	public NodeContentProvider getParameter(int index) {
		return (NodeContentProvider) this.getRuleContext(NodeContentProvider.class, index);
	}

	public List getCommaTokens() {
		return this.getTokens(7);
	}

	public TerminalNode getComma(int index) {
		return this.getToken(7, index);
	}

	/**
	 * statement children matched by ConnectionNode, which also matches subclasses such as
	 * BinaryExprContext and LabeledStatementContext when they are direct children
	 */
	public List getBodyContexts() {
		return this.getRuleContexts(ConnectionNode.class);
	}

	/**
	 * the index counts only ConnectionNode children; with three statements getStatement(2) is the
	 * last and getStatement(3) is null
	 */
	public ConnectionNode getStatement(int index) {
		return (ConnectionNode) this.getRuleContext(ConnectionNode.class, index);
	}

	public BlockContext getBlockContext() {
		return (BlockContext) this.getRuleContext(BlockContext.class, 0);
	}

	public TerminalNode getPublicToken() {
		return this.getToken(110, 0);
	}

	public TerminalNode getStaticToken() {
		return this.getToken(127, 0);
	}

	public TerminalNode getLeftParenToken() {
		return this.getToken(27, 0);
	}

	public TerminalNode getRightParenToken() {
		return this.getToken(124, 0);
	}

	public TerminalNode getLeftBraceToken() {
		return this.getToken(74, 0);
	}

	public TerminalNode getRightBraceToken() {
		return this.getToken(83, 0);
	}

	public List getSemicolonTokens() {
		return this.getTokens(6);
	}

	public TerminalNode getSemicolon(int index) {
		return this.getToken(6, index);
	}

	public ConnectionTreeView getTypeContext() {
		return (ConnectionTreeView) this.getRuleContext(ConnectionTreeView.class, 0);
	}

	public ConnectionInfo getThrowsContext() {
		return (ConnectionInfo) this.getRuleContext(ConnectionInfo.class, 0);
	}

	public AnnotationContext getAnnotationContext() {
		return (AnnotationContext) this.getRuleContext(AnnotationContext.class, 0);
	}

	/**
	 * invokingState records the parser state that entered this rule, and parent links the node
	 * upward
	 */
	public MethodDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 36;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterMethodDecl(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitMethodDecl(this);
		}

	}

	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitMethodDecl(this)
				: visitor.visitChildren(this);
	}
}
