/*
 * Parse-tree node for rule index 10 holding only tokens: a keyword and a label. The getters search
 * the children on each call, and the walk hooks dispatch to this class's ParseListener and
 * ParseVisitor overloads.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JumpContext extends ParserRuleContext {
  public TerminalNode getKeywordToken() { return getToken(98, 0); }
  /**
   * Yields null when the node has no child token of type 131, so check the result before reading
   * its text.
   */
  public TerminalNode getLabelToken() { return getToken(131, 0); }
  public JumpContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return 10; }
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
