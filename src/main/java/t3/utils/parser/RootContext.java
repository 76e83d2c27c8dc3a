/*
 * Node for rule index 0, holding a token of type 1, an operand and the end-of-input token;
 * entering and leaving it call the Root callbacks.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class RootContext extends ParserRuleContext {
	/**
	 * -1 is ANTLR's EOF token type, so this returns the end-of-input node, or null if there is no
	 * such child.
	 */
	public TerminalNode getEofToken() { return getToken(-1, 0); }
	public TerminalNode getTokenNode() { return getToken(1, 0); }
	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}
	public RootContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Index 0 makes this the first rule in the parser's rule list.
	 */
	@Override public int getRuleIndex() { return 0; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterRootContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitRootContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitRootContext(this);
		else return visitor.visitChildren(this);
	}
}
