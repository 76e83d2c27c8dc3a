package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Function expression with its optional name, its parameters and its body.
 */
public class FunctionExpressionContext extends ExprContext {
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class, 0); }
	public ParamListContext getParamList() { return getRuleContext(ParamListContext.class, 0); }
	public FunctionExpressionContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterFunctionExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitFunctionExpressionContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
