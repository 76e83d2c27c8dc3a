/*
 * Node for rule index 82, made of a token of type 12 and the end-of-input token, with walks routed
 * to the TerminalRule callbacks.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TerminalRuleContext extends ParserRuleContext {
	public TerminalNode getTokenNode() { return getToken(12, 0); }
	/**
	 * -1 is ANTLR's EOF token type; the getter returns null if that child is absent.
	 */
	public TerminalNode getEofToken() { return getToken(-1, 0); }
	public TerminalRuleContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 82; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTerminalRuleContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTerminalRuleContext(this);
	}
	/**
	 * Visitors that are not ParseVisitor fall through to visitChildren.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitTerminalRuleContext(this);
		else return visitor.visitChildren(this);
	}
}
