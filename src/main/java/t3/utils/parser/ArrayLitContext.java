package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * One variable declaration: the declared name or pattern and its optional initialiser.
 */
public class ArrayLitContext extends ParserRuleContext {
	public BindingContext getKeyPart() { return getRuleContext(BindingContext.class, 0); }
	public ExprContext getExpression() { return getRuleContext(ExprContext.class, 0); }
	public ArrayLitContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 107; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterArrayLitContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitArrayLitContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
