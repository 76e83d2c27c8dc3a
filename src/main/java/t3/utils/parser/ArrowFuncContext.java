package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Arrow function: its parameters, the arrow and an expression or function body.
 */
public class ArrowFuncContext extends ExprContext {
	public ArrowFuncContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterArrowFuncContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitArrowFuncContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
