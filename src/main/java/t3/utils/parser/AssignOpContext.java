package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Operator of a compound assignment.
 */
public class AssignOpContext extends ParserRuleContext {
	public AssignOpContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 110; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterAssignOpContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitAssignOpContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
