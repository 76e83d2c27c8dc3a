/*
 * Expression node pairing a negation token with one operand expression. It replaces a generic
 * ExprContext by copying it, and its listener and visitor hooks call the overloads typed to this
 * class.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NegatedExprContext extends ExprContext {
  public TerminalNode getNegateToken() { return getToken(119, 0); }
  public ExprContext getExpr() { return getRuleContext(ExprContext.class, 0); }
  /**
   * Copies the parent, the start and stop tokens and the children from ctx, so this node takes its
   * place.
   */
  public NegatedExprContext(ExprContext ctx) { copyFrom(ctx); }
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
