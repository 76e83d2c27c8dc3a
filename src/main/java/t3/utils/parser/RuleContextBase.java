/*
 * Base context for rule 58 without listener or visitor hooks. copyFrom lets subclasses take over
 * another node's position and children.
 */
package t3.utils.parser;

import org.antlr.v4.runtime.ParserRuleContext;

public class RuleContextBase extends ParserRuleContext {
  public RuleContextBase(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }
  @Override public int getRuleIndex() { return 58; }
  
  public RuleContextBase() { }
  public void copyFrom(RuleContextBase ctx) {
    super.copyFrom(ctx);
  }
}
