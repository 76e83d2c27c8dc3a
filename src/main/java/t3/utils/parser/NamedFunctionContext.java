package t3.utils.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Expression sequence: one or more comma-separated expressions, as in an expression statement, a
 * condition, parentheses or an index.
 */
public class NamedFunctionContext extends ParserRuleContext {
	public List<ExprContext> getValues() { return getRuleContexts(ExprContext.class); }
	public List<ExprContext> getExpressions() { return getValues(); }
	public ExprContext getExpression(int i) { return getRuleContext(ExprContext.class, i); }
	public ExprContext getArg(int i) { return getExpression(i); }
	public NamedFunctionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 159; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterNamedFunctionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitNamedFunctionContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
