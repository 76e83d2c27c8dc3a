/*
 * Represents one labeled form of an expression node in the parse tree. It is built from an
 * existing ExprContext and gives typed access to its child expression, a spread argument, and
 * tokens of types 18, 15 and 30. Tree walks are routed to the ExprAlt callbacks of ParseListener
 * and ParseVisitor.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExprAltContext extends ExprContext {
	/**
	 * Like the other getters, returns the first child of that kind, or null if this match has
	 * none.
	 */
	public ExprContext getExpr() {
		return getRuleContext( ExprContext.class,0);
	}
	public TerminalNode getFirstToken() { return getToken(18, 0); }
	public SpreadArgContext getSpreadArg() {
		return getRuleContext(SpreadArgContext.class,0);
	}
	public TerminalNode getSecondToken() { return getToken(15, 0); }
	public TerminalNode getThirdToken() { return getToken(30, 0); }
	public ExprAltContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterExprAltContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitExprAltContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitExprAltContext(this);
		else return visitor.visitChildren(this);
	}
}
