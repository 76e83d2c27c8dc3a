/*
 * Parse-tree node for rule index 67. Its getters look up the operand reference, the inner
 * statement and the two bracket tokens among the node's children on each call. enterRule, exitRule
 * and accept pass the node to the ParseListener or ParseVisitor overload typed to this class; any
 * other visitor just walks the children.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BracketedExprContext extends ParserRuleContext {
  public OperandRefContext getOperand() { return getRuleContext(OperandRefContext.class, 0); }
  /**
   * Returns null when no child token of type 7 exists.
   */
  public TerminalNode getOpenParen() { return getToken(7, 0); }
  public TerminalNode getCloseParen() { return getToken(8, 0); }
  public StatementContext getInner() { return getRuleContext(StatementContext.class, 0); }
  public BracketedExprContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return 67; }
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
