/*
 * Node for rule index 33, holding an operand reference, a token of type 16 and a for statement
 * child; each getter yields null when the matching child is absent.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class RefClauseContext extends ParserRuleContext {
	public OperandRefContext getOperandRef() {
		return getRuleContext(OperandRefContext.class,0);
	}
	public TerminalNode getTokenNode() { return getToken(16, 0); }
	public ForStmtContext getForStmt() {
		return getRuleContext(ForStmtContext.class,0);
	}
	public RefClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 33; }
	/**
	 * Called on entry before any child is walked; the exit comes after the last child.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterRefClauseContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitRefClauseContext(this);
	}
	/**
	 * ParseVisitor instances receive visitRefClauseContext and choose whether to descend; other
	 * visitors go straight to the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitRefClauseContext(this);
		else return visitor.visitChildren(this);
	}
}
