package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * If statement with its condition, its statement and the optional else branch.
 */
public class AlternativeContext extends ParserRuleContext {
	public AlternativeContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 100; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterAlternativeContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitAlternativeContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
