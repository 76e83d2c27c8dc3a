/*
 * parse-tree node for an import holding one qualified-name subtree of class
 * AlwaysShowAuthDbListener; its hooks forward to the import callbacks when the listener or visitor
 * is of the rule-specific type
 */
package t3.utils.parser.rule;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ImportContext extends ParserRuleContext {
	/**
	 * first AlwaysShowAuthDbListener child, or null when the import has no such subtree
	 */
	public AlwaysShowAuthDbListener getQualifiedNameContext() {
		return (AlwaysShowAuthDbListener) this.getRuleContext(AlwaysShowAuthDbListener.class, 0);
	}

	public ImportContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 80;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).enterImport(this);
		}

	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof RuleListener) {
			((RuleListener) listener).exitImport(this);
		}

	}

	/**
	 * other visitors descend via visitChildren
	 */
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		return visitor instanceof RuleVisitor
				? ((RuleVisitor) visitor).visitImport(this)
				: visitor.visitChildren(this);
	}
}
