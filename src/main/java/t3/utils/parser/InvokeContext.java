/*
 * Expression node made of a keyword token, a pair of bracket tokens and one inner expression. It
 * is built by copying a generic ExprContext, and its hooks dispatch to the ParseListener and
 * ParseVisitor overloads typed to this class.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class InvokeContext extends ExprContext {
  public TerminalNode getKeywordToken() { return getToken(117, 0); }
  public TerminalNode getOpenParen() { return getToken(7, 0); }
  /**
   * Matches the first child that is an ExprContext instance, subclasses included.
   */
  public ExprContext getExpr() { return getRuleContext(ExprContext.class, 0); }
  public TerminalNode getCloseParen() { return getToken(8, 0); }
  public InvokeContext(ExprContext ctx) { copyFrom(ctx); }
  @Override
  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener)listener).enterNode(this);
  }
  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener)listener).exitNode(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>)visitor).visitNode(this);
    else return visitor.visitChildren(this);
  }
}
