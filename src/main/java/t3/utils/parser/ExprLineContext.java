/*
 * Parse-tree node for a line holding one expression and a token of type 17, with rule index 57;
 * walks dispatch to the ExprLine callbacks.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExprLineContext extends ParserRuleContext {
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode getTokenNode() { return getToken(17, 0); }
	/**
	 * invokingState records the parser state that called this rule; the parent link lets listeners
	 * climb toward the root.
	 */
	public ExprLineContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 57; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterExprLineContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitExprLineContext(this);
	}
	/**
	 * Any visitor other than a ParseVisitor just walks the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitExprLineContext(this);
		else return visitor.visitChildren(this);
	}
}
