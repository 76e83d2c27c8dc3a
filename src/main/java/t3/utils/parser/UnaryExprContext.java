/*
 * Parse tree node with optional children of four rule types, the same types as the first four
 * getters of ThrowStmtContext. Each child is read as the first of its class, or null. Listener and
 * visitor calls go to the unary-expression callbacks, and visitors other than ParseVisitor fall
 * back to visitChildren.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class UnaryExprContext extends ParserRuleContext {
    /**
     * Callers must null-check, because a child of this kind is present only when the parse matched
     * it.
     */
    public BlockContext getParam() {
        return (BlockContext)super.getRuleContext(BlockContext.class,0);
    }

    public JumpContext getBlock() {
        return (JumpContext)super.getRuleContext(JumpContext.class,0);
    }

    public TerminalRuleContext getType() {
        return (TerminalRuleContext)super.getRuleContext(TerminalRuleContext.class,0);
    }

    public BreakStmtContext getName() {
        return (BreakStmtContext)super.getRuleContext(BreakStmtContext.class,0);
    }

    public UnaryExprContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 13;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterUnaryExpr(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitUnaryExpr(this);
        }

    }

    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitUnaryExpr(this) : visitor.visitChildren(this);
    }
}
