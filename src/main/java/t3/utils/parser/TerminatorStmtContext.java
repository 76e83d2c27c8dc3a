/*
 * Parse-tree node for rule index 44 holding a semicolon token and a TerminalRuleContext statement.
 * Its getters search the children on each call. enterRule, exitRule and accept route to the
 * overloads typed to this class for ParseListener and ParseVisitor walkers.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TerminatorStmtContext extends ParserRuleContext {
  public TerminalNode getSemicolon() { return getToken(87, 0); }
  /**
   * Returns the first TerminalRuleContext child, or null when the node has none.
   */
  public TerminalRuleContext getStatement() { return getRuleContext(TerminalRuleContext.class, 0); }
  public TerminatorStmtContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return 44; }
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
