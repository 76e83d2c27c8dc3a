package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Literal: null, a boolean, a number, a string, a template or a regular expression.
 */
public class BlockBodyContext extends ParserRuleContext {
	public TerminalNode getIntToken() { return getToken(ScriptLexer.NUMBER, 0); }
	public TerminalNode getBoolToken() { return getToken(ScriptLexer.BOOLEAN, 0); }
	public TerminalNode getNullToken() { return getToken(ScriptLexer.NULL, 0); }
	public TerminalNode getStringLiteral() { return getToken(ScriptLexer.STRING, 0); }
	public BlockBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 112; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).enterBlockBodyContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitBlockBodyContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitNode(this);
		else return visitor.visitChildren(this);
	}
}
