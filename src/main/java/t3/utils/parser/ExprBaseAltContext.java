/*
 * Represents a labeled form of the base expression rule, taking over the state of a plain
 * ExprBaseContext. It offers lookups for the keyword, the parentheses, the operand reference, the
 * named function, the for statement, the nested expression, the index expression and the negation
 * token. Entry, exit and visiting go to the ExprBaseAlt callbacks, which NoOpListener leaves
 * empty.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExprBaseAltContext extends ExprBaseContext {
	/**
	 * Token getters match by token type and return null when that token is absent, so callers test
	 * for null to tell which shape was parsed.
	 */
	public TerminalNode getKeyword() { return getToken(84, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public OperandRefContext getOperandRef() {
		return getRuleContext(OperandRefContext.class,0);
	}
	public NamedFunctionContext getNamedFunction() {
		return getRuleContext(NamedFunctionContext.class,0);
	}
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public ForStmtContext getForStmt() {
		return getRuleContext(ForStmtContext.class,0);
	}
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	public IndexExprContext getIndexExpr() {
		return getRuleContext(IndexExprContext.class,0);
	}
	public TerminalNode getNegateToken() { return getToken(119, 0); }
	public ExprBaseAltContext(ExprBaseContext ctx) { copyFromContext(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterExprBaseAltContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitExprBaseAltContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitExprBaseAltContext(this);
		else return visitor.visitChildren(this);
	}
}
