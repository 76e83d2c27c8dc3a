/*
 * Parse tree node with optional children of five rule types and one token type. Typed getters
 * return the first child of each kind, or null. Enter, exit and accept route walks to the
 * throw-statement callbacks of ParseListener and ParseVisitor, with visitChildren as the fallback
 * for other visitors.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ThrowStmtContext extends ParserRuleContext {
    /**
     * All rule getters use child index 0, so a second child of the same class cannot be reached
     * through them.
     */
    public JumpContext getBlock() {
        return (JumpContext)super.getRuleContext(JumpContext.class,0);
    }

    public TerminalRuleContext getType() {
        return (TerminalRuleContext)super.getRuleContext(TerminalRuleContext.class,0);
    }

    public BlockContext getParam() {
        return (BlockContext)super.getRuleContext(BlockContext.class,0);
    }

    public BreakStmtContext getName() {
        return (BreakStmtContext)super.getRuleContext(BreakStmtContext.class,0);
    }

    public ContinueStmtContext getInit() {
        return (ContinueStmtContext)super.getRuleContext(ContinueStmtContext.class,0);
    }

    /**
     * Null when no terminal of this token type is a direct child.
     */
    public TerminalNode getIdToken() {
        return this.getToken(131, 0);
    }

    public ThrowStmtContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 6;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterThrowStmt(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitThrowStmt(this);
        }

    }

    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitThrowStmt(this) : visitor.visitChildren(this);
    }
}
