package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Call expression: the callee followed by its arguments, as in db.c.find({a: 1}).
 */
public class ShorthandContext extends ExprContext {
	public ExprContext getExpression() { return getRuleContext(ExprContext.class, 0); }
	public ExprContext getCallee() { return getExpression(); }
	public ArgumentsContext getArgList() { return getRuleContext(ArgumentsContext.class, 0); }
	public ShorthandContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterShorthandContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitShorthandContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
