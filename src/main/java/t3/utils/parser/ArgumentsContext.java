package t3.utils.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Argument list of a call or new expression, between parentheses.
 */
public class ArgumentsContext extends ParserRuleContext {
	public List<ArgumentContext> getArgs() { return getRuleContexts(ArgumentContext.class); }
	public ArgumentContext getArg(int i) { return getRuleContext(ArgumentContext.class, i); }
	public List<ArgumentContext> getExpressions() { return getArgs(); }
	public ArgumentContext getExpression(int i) { return getArg(i); }
	public ArgumentsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 103; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterArgumentsContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitArgumentsContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
