/*
 * Expression-rule node wrapping one PostfixExprContext. ScriptValueVisitor treats it as a group:
 * expandGroup flattens the argument-list items of this inner child, and hasObjectEntries searches
 * them.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ProgramContext extends ExprContext {
    /**
     * Null when the inner child is absent; expandGroup checks for that before reading its argument
     * list.
     */
    public PostfixExprContext getInner() {
        return (PostfixExprContext)super.getRuleContext(PostfixExprContext.class,0);
    }

    public ProgramContext(ExprContext ctx) {
        this.copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterProgram(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitProgram(this);
        }

    }

    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitProgram(this) : visitor.visitChildren(this);
    }
}
