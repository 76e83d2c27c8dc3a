/*
 * Parse-tree node for rule index 53 holding an operand and an increment or decrement token. Its
 * getters search the children on each call. Listener and visitor hooks route to the overloads
 * typed to this class when the walker is a ParseListener or ParseVisitor.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IncDecContext extends ParserRuleContext {
  /**
   * Returns null unless a child token of type 9 is present; the next getter does the same for type
   * 11.
   */
  public TerminalNode getIncToken() { return getToken(9, 0); }
  public TerminalNode getDecToken() { return getToken(11, 0); }
  public OperandContext getOperand() { return getRuleContext(OperandContext.class, 0); }
  public IncDecContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return 53; }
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
