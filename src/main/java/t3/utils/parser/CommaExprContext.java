package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Property assignment of an object literal: a property name, a colon and the value.
 */
public class CommaExprContext extends RuleContextBase {
	public PropertyContext getKey() { return getRuleContext(PropertyContext.class, 0); }
	public ExprContext getExpression() { return getRuleContext(ExprContext.class, 0); }
	public CommaExprContext(RuleContextBase ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterCommaExprContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitCommaExprContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
