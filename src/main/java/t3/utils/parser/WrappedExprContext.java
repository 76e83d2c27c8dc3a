/*
 * Expression node whose content is a BlockBodyContext. It is built by copying a generic
 * ExprContext and dispatches walks to the ParseListener and ParseVisitor overloads typed to this
 * class.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class WrappedExprContext extends ExprContext {
  public BlockBodyContext getBlockBody() { return getRuleContext(BlockBodyContext.class, 0); }
  public WrappedExprContext(ExprContext ctx) { copyFrom(ctx); }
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
    // Visitors that are not ParseVisitor instances still reach the block body through
    // visitChildren.
    if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>)visitor).visitNode(this);
    else return visitor.visitChildren(this);
  }
}
