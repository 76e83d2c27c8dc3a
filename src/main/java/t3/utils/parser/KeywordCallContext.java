/*
 * Node for a keyword used like a call, offering its keyword child, parentheses and an increment or
 * decrement child, and routing walks to the KeywordCall callbacks.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class KeywordCallContext extends RuleContextBase {
	public KeywordContext getKeyword() {
		return getRuleContext(KeywordContext.class,0);
	}
	/**
	 * Types 7 and 8 are also the types ExprBaseAltContext uses for its open and close parentheses.
	 */
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public IncDecContext getIncDec() {
		return getRuleContext(IncDecContext.class,0);
	}
	/**
	 * Built from a RuleContextBase rather than from a parent and an invoking state.
	 */
	public KeywordCallContext(RuleContextBase ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterKeywordCallContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitKeywordCallContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitKeywordCallContext(this);
		else return visitor.visitChildren(this);
	}
}
