package t3.utils.mongo.shell.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import t3.utils.parser.ArgumentContext;
import t3.utils.parser.ArrayLitContext;
import t3.utils.parser.BlockBodyContext;
import t3.utils.parser.ClauseContext;
import t3.utils.parser.ElementContext;
import t3.utils.parser.ExprContext;
import t3.utils.parser.MemberExprContext;
import t3.utils.parser.ModifierContext;
import t3.utils.parser.NamedFunctionContext;
import t3.utils.parser.NoOpListener;
import t3.utils.parser.ParenthesizedContext;
import t3.utils.parser.ProgramContext;
import t3.utils.parser.PropertyAccessContext;
import t3.utils.parser.ShorthandContext;
import t3.utils.parser.StringLiteralContext;
import t3.utils.parser.TreeUtils;
import t3.utils.parser.VarStatementContext;
import t3.utils.parser.WrappedExprContext;

/**
 * Walks the parse tree of a shell script, records what each variable was assigned and hands every
 * call made as a statement to visitCall and every array literal to visitArray, for subclasses that
 * read queries out of the script.
 */
public class ShellVisitor extends NoOpListener {

	protected final CommonTokenStream tokenStream;
	/** Variable name to the node it was last assigned, in order of first assignment. */
	protected final Map<String, ParserRuleContext> variables = new LinkedHashMap<>();

	public ShellVisitor(CommonTokenStream tokenStream) {
		this.tokenStream = tokenStream;
	}

	/** Walks the whole tree, calling the hooks below as their nodes are left. */
	public void walk(ParseTree tree) {
		ParseTreeWalker.DEFAULT.walk(this, tree);
	}

	/** Called for each call that stands as an expression statement, as in db.c.aggregate([...]). */
	protected void visitCall(ShorthandContext call) {
		// subclasses read the calls they know
	}

	/** Called for each array literal of the script, inner arrays first. */
	public void visitArray(ProgramContext array) {
		// subclasses collect the arrays they need
	}

	@Override
	public void exitProgramContext(ProgramContext ctx) {
		super.exitProgramContext(ctx);
		visitArray(ctx);
	}

	@Override
	public void exitNamedFunctionContext(NamedFunctionContext ctx) {
		super.exitNamedFunctionContext(ctx);
		if (TreeUtils.kindOf(ctx) == TreeUtils.EXPRESSION_STATEMENT) {
			for (ExprContext expr : ctx.getValues()) {
				if (expr instanceof ShorthandContext call) {
					visitCall(call);
				}
			}
		}
	}

	@Override
	public void exitMemberExprContext(MemberExprContext ctx) {
		super.exitMemberExprContext(ctx);
		if (ctx.getSettings() == null) {
			return;
		}
		for (ArrayLitContext declaration : ctx.getSettings().getEntries()) {
			if (declaration.getKeyPart() != null && declaration.getKeyPart().getIdentifier() != null
					&& declaration.getExpression() != null) {
				assign(declaration.getKeyPart().getIdentifier().getText(), declaration.getExpression());
			}
		}
	}

	@Override
	public void exitVarStatementContext(VarStatementContext ctx) {
		super.exitVarStatementContext(ctx);
		if (ctx.getArg(0) instanceof ClauseContext name && ctx.getArg(1) != null) {
			assign(name.getText(), ctx.getArg(1));
		}
	}

	private void assign(String name, ExprContext value) {
		// a = b keeps what b holds at this point of the script
		variables.put(name, resolve(value));
	}

	/**
	 * The node a variable was assigned, with one layer of parentheses taken off, or null when the
	 * script assigns no such variable.
	 */
	protected ParserRuleContext findVariable(String name) {
		ParserRuleContext value = variables.get(name);
		if (value instanceof ParenthesizedContext paren) {
			NamedFunctionContext inner = paren.getExpression();
			if (inner != null && inner.getValues().size() == 1) {
				return inner.getValues().get(0);
			}
			return inner;
		}
		return value;
	}

	/** A bare name stands for what it was assigned; any other node stands for itself. */
	private ParserRuleContext resolve(ExprContext expr) {
		if (expr instanceof ClauseContext) {
			ParserRuleContext value = findVariable(expr.getText());
			if (value != null) {
				return value;
			}
		}
		if (expr instanceof ParenthesizedContext paren && paren.getExpression() != null
				&& paren.getExpression().getValues().size() == 1) {
			return resolve(paren.getExpression().getValues().get(0));
		}
		return expr;
	}

	/** The arguments of a call, names resolved to their values and spread arrays expanded. */
	protected List<ParseTree> getArguments(ShorthandContext call) {
		List<ParseTree> result = new ArrayList<>();
		if (call == null || call.getArgList() == null) {
			return result;
		}
		for (ArgumentContext argument : call.getArgList().getArgs()) {
			if (argument.getExpression() != null) {
				expand(argument.getExpression(), argument.getEllipsis() != null, argument, result);
			}
		}
		return result;
	}

	/** The elements of an array literal, names resolved to their values and spread arrays expanded. */
	protected List<ParseTree> getElements(ProgramContext array) {
		List<ParseTree> result = new ArrayList<>();
		if (array == null || array.getInner() == null || array.getInner().getArgList() == null) {
			return result;
		}
		for (ElementContext element : array.getInner().getArgList().getItems()) {
			if (element.getExpression() != null) {
				expand(element.getExpression(), element.getEllipsis() != null, element, result);
			}
		}
		return result;
	}

	private void expand(ExprContext expr, boolean spread, ParseTree item, List<ParseTree> result) {
		ParserRuleContext value = resolve(expr);
		if (!spread) {
			result.add(value);
		} else if (value instanceof ProgramContext array) {
			result.addAll(getElements(array));
		} else {
			result.add(item);
		}
	}

	/**
	 * The name of the collection that the call to method in the chain of call is made on: "c" for
	 * db.c.method(), db["c"].method() or db.getCollection("c").method(); null when the chain makes
	 * no such call on a collection.
	 */
	protected String getReceiverName(ShorthandContext call, String method) {
		ExprContext current = call;
		while (current != null) {
			if (current instanceof ShorthandContext sc && sc.getCallee() instanceof PropertyAccessContext callee) {
				if (callee.getProperty() != null && method.equals(callee.getProperty().getText())) {
					return collectionName(callee.getExpression());
				}
				current = callee.getExpression();
			} else if (current instanceof ShorthandContext sc) {
				current = sc.getCallee();
			} else if (current instanceof PropertyAccessContext access) {
				current = access.getExpression();
			} else {
				current = null;
			}
		}
		return null;
	}

	private String collectionName(ExprContext receiver) {
		if (receiver instanceof PropertyAccessContext access && access.getExpression() != null
				&& "db".equals(access.getExpression().getText()) && access.getProperty() != null) {
			return access.getProperty().getText();
		}
		if (receiver instanceof ModifierContext index && index.getExpression() != null
				&& "db".equals(index.getExpression().getText()) && index.getArgList() != null
				&& index.getArgList().getValues().size() == 1) {
			return unquote(String.valueOf(toValue(resolve(index.getArgList().getArg(0)))));
		}
		if (receiver instanceof ShorthandContext getter && getter.getCallee() != null
				&& "db.getCollection".equals(getter.getCallee().getText())) {
			List<ParseTree> args = getArguments(getter);
			if (!args.isEmpty() && args.get(0) instanceof ParserRuleContext first) {
				return unquote(String.valueOf(toValue(first)));
			}
		}
		return null;
	}

	/**
	 * Whether an array literal looks like an aggregation pipeline: one or more object literals,
	 * each with a single key that names a stage ($match, $group, ...).
	 */
	protected boolean isPipelineArray(ProgramContext array) {
		List<ParseTree> elements = getElements(array);
		if (elements.isEmpty()) {
			return false;
		}
		for (ParseTree element : elements) {
			if (!(element instanceof StringLiteralContext object)) {
				return false;
			}
			List<PropertyPair> properties = ParseTreeUtils.getProperties(object, tokenStream);
			if (properties.size() != 1 || !unquote(properties.get(0).key).startsWith("$")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The properties of an object literal by their keys as written; nested object literals become
	 * maps, names their assigned nodes, any other value stays its parse node.
	 */
	protected Map toMap(StringLiteralContext object) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (PropertyPair pair : ParseTreeUtils.getProperties(object, tokenStream)) {
			ParserRuleContext value = resolve(pair.value.getExpression());
			map.put(pair.key, value instanceof StringLiteralContext nested ? toMap(nested) : value);
		}
		return map;
	}

	/**
	 * A copy of the map with parse nodes turned into Java values: numbers, booleans, null, unquoted
	 * strings, lists for arrays and maps for objects; other expressions give their source text.
	 */
	protected Map resolveValues(Map map) {
		if (map == null) {
			return Collections.emptyMap();
		}
		Map<Object, Object> resolved = new LinkedHashMap<>();
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			resolved.put(entry.getKey(), resolveValue(entry.getValue()));
		}
		return resolved;
	}

	private Object resolveValue(Object value) {
		if (value instanceof Map nested) {
			return resolveValues(nested);
		}
		if (value instanceof List list) {
			List<Object> values = new ArrayList<>();
			for (Object item : list) {
				values.add(resolveValue(item));
			}
			return values;
		}
		if (value instanceof ParserRuleContext ctx) {
			return toValue(ctx);
		}
		return value;
	}

	private Object toValue(ParserRuleContext ctx) {
		if (ctx instanceof StringLiteralContext object) {
			return resolveValues(toMap(object));
		}
		if (ctx instanceof ProgramContext array) {
			return resolveValue(getElements(array));
		}
		if (ctx instanceof WrappedExprContext literal && literal.getBlockBody() != null) {
			BlockBodyContext body = literal.getBlockBody();
			String text = body.getText();
			if (body.getIntToken() != null) {
				try {
					return Integer.parseInt(text);
				} catch (NumberFormatException e) {
					try {
						return Double.parseDouble(text);
					} catch (NumberFormatException e1) {
						return text;
					}
				}
			} else if (body.getBoolToken() != null) {
				return Boolean.parseBoolean(text);
			} else if (body.getNullToken() != null) {
				return null;
			} else if (body.getStringLiteral() != null) {
				return unquote(text);
			}
			return text;
		}
		return ParseTreeUtils.getText(ctx, tokenStream);
	}

	/** The text without one pair of matching outer quotes; escapes inside are left as written. */
	protected String unquote(String text) {
		if (text == null) {
			return "";
		}
		if (text.length() >= 2 && "'\"`".indexOf(text.charAt(0)) >= 0
				&& text.charAt(text.length() - 1) == text.charAt(0)) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
