/*
 * Expression node holding an expression, an argument list and a comma token. Its getters search
 * the children on each call. Listener and visitor hooks dispatch to the overloads typed to this
 * class, and other visitors fall back to a plain child walk.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallArgsContext extends ExprContext {
  public TerminalNode getCommaToken() { return getToken(77, 0); }
  public ExprContext getExpr() { return getRuleContext(ExprContext.class, 0); }
  public ArgumentsContext getArgs() { return getRuleContext(ArgumentsContext.class, 0); }
  /**
   * copyFrom takes over the parent, the start and stop tokens and the children of ctx.
   */
  public CallArgsContext(ExprContext ctx) { copyFrom(ctx); }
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
