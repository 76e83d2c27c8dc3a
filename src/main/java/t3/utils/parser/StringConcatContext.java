/*
 * Parse tree node holding up to three different token children and one expression child. Getters
 * return the first of each, or null. Dispatch goes to the string-concat callbacks of ParseListener
 * and ParseVisitor.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StringConcatContext extends ParserRuleContext {
    /**
     * Each token getter looks up the first terminal child of its token type; any of them may be
     * null, so check each before reading its text.
     */
    public TerminalNode getStringToken() {
        return this.getToken(139, 0);
    }

    public TerminalNode getNumberToken() {
        return this.getToken(138, 0);
    }

    public ExprContext getExpression() {
        return (ExprContext)super.getRuleContext(ExprContext.class,0);
    }

    public TerminalNode getNewlineToken() {
        return this.getToken(10, 0);
    }

    public StringConcatContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 72;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterStringConcat(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitStringConcat(this);
        }

    }

    /**
     * Visitors that are not a ParseVisitor fall back to visiting the children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitStringConcat(this) : visitor.visitChildren(this);
    }
}
