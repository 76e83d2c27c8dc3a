/*
 * Expression-rule node for one alternative, holding an optional minus token and one nested
 * expression; listener and visitor dispatch goes to the default-case callbacks.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DefaultCaseContext extends ExprContext {
    public TerminalNode getMinusToken() {
        return this.getToken(21, 0);
    }

    public ExprContext getExpression() {
        return (ExprContext)super.getRuleContext(ExprContext.class,0);
    }

    /**
     * copyFrom takes over the generic ExprContext's parent, invoking state and start and stop
     * tokens, so this node can stand in for it in the tree.
     */
    public DefaultCaseContext(ExprContext ctx) {
        this.copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterDefaultCase(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitDefaultCase(this);
        }

    }

    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitDefaultCase(this) : visitor.visitChildren(this);
    }
}
