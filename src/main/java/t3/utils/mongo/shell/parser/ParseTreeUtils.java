package t3.utils.mongo.shell.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.parser.CommaExprContext;
import t3.utils.parser.ProgramContext;
import t3.utils.parser.RuleContextBase;
import t3.utils.parser.StringLiteralContext;
import t3.utils.parser.TreeUtils;

/**
 * Static helpers for reading shell script parse trees: the source text of a node, the properties
 * of an object literal and the kind of statement an array literal stands in.
 */
public final class ParseTreeUtils {

	private ParseTreeUtils() {
	}

	/**
	 * The kind (as TreeUtils.kindOf gives it) of the nearest enclosing node of a known kind, or 0
	 * when the array stands in none.
	 */
	public static int getCallType(ProgramContext array) {
		for (ParseTree node = array.getParent(); node != null; node = node.getParent()) {
			if (node instanceof ParserRuleContext) {
				int kind = TreeUtils.kindOf((ParserRuleContext) node);
				if (kind != 0) {
					return kind;
				}
			}
		}
		return 0;
	}

	/**
	 * The "key: value" properties of an object literal in source order; shorthand, spread, computed
	 * and accessor properties are left out.
	 */
	public static List<PropertyPair> getProperties(StringLiteralContext object, TokenStream tokenStream) {
		List<PropertyPair> properties = new ArrayList<>();
		if (object == null || object.getObjectBody() == null) {
			return properties;
		}
		for (RuleContextBase pair : object.getObjectBody().getPairs()) {
			if (pair instanceof CommaExprContext property && property.getKey() != null) {
				properties.add(new PropertyPair(property.getKey().getText(),
						getText(property.getExpression(), tokenStream), property));
			}
		}
		return properties;
	}

	/**
	 * The source text of a node with the spaces and comments between its tokens; without a token
	 * stream, the text of its tokens alone.
	 */
	public static String getText(ParserRuleContext ctx, TokenStream tokenStream) {
		if (ctx == null) {
			return "";
		}
		if (tokenStream == null || ctx.getStart() == null || ctx.getStop() == null
				|| ctx.getStop().getTokenIndex() < ctx.getStart().getTokenIndex()) {
			return ctx.getText();
		}
		return tokenStream.getText(ctx.getStart(), ctx.getStop());
	}
}
