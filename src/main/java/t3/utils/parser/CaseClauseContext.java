/*
 * Parse tree node built by the parser for one grammar rule, holding at most one child of each of
 * several rule types and four token types. Typed getters look up those children, and enter, exit
 * and accept route tree walks to the case-clause callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CaseClauseContext extends ParserRuleContext {
    /**
     * Rule getters return the first child of the given class, or null when the match produced
     * none, so callers must check before use.
     */
    public ExprStmtContext getObject() {
        return (ExprStmtContext)super.getRuleContext(ExprStmtContext.class,0);
    }

    /**
     * Token getters return the first terminal child with that token type, or null when there is
     * none.
     */
    public TerminalNode getLeftBrace() {
        return this.getToken(7, 0);
    }

    public TerminalNode getRightBrace() {
        return this.getToken(8, 0);
    }

    public IncDecContext getValue() {
        return (IncDecContext)super.getRuleContext(IncDecContext.class,0);
    }

    public TerminalNode getComma() {
        return this.getToken(25, 0);
    }

    public TerminalNode getColon() {
        return this.getToken(30, 0);
    }

    public StatementContext getKey() {
        return (StatementContext)super.getRuleContext(StatementContext.class,0);
    }

    public KeywordContext getList() {
        return (KeywordContext)super.getRuleContext(KeywordContext.class,0);
    }

    public DecoratorContext getPair() {
        return (DecoratorContext)super.getRuleContext(DecoratorContext.class,0);
    }

    public CaseClauseContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 49;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).enterCaseClause(this);
        }

    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof ParseListener) {
            ((ParseListener)listener).exitCaseClause(this);
        }

    }

    /**
     * Visitors other than ParseVisitor still descend into the children through visitChildren.
     */
    public Object accept(ParseTreeVisitor visitor) {
        return visitor instanceof ParseVisitor ? ((ParseVisitor)visitor).visitCaseClause(this) : visitor.visitChildren(this);
    }
}
