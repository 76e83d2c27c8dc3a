/*
 * Parse tree node that may hold one expression child and one IncDecContext child. Its getters
 * return the first of each, or null when absent. Its enter, exit and accept methods forward to the
 * multiplicative callbacks of ParseListener and ParseVisitor, and fall back to visitChildren for
 * other visitors.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class MultiplicativeContext extends ParserRuleContext {
    public ExprContext getExpression() {
        return (ExprContext)super.getRuleContext(ExprContext.class,0);
    }

    public IncDecContext getValue() {
        return (IncDecContext)super.getRuleContext(IncDecContext.class,0);
    }

    public MultiplicativeContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 68;
    }

    /**
     * Listeners that are not a ParseListener get no callback for this node.
     */
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterMultiplicative(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitMultiplicative(this);
        }

    }

    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitMultiplicative(this) : visitor.visitChildren(this);
    }
}
