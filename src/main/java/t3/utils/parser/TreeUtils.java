package t3.utils.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Helpers for reading parse trees of the script parser: the kind of a node, for listeners that
 * record variables, and the source text of a node.
 */
public final class TreeUtils {
	/** A named function declaration. */
	public static final int FUNCTION_DECLARATION = 4;
	/** A var, let or const statement. */
	public static final int VARIABLE_STATEMENT = 5;
	/** The expressions of an expression statement. */
	public static final int EXPRESSION_STATEMENT = 6;
	/** An assignment to a plain name. */
	public static final int NAME_ASSIGNMENT = 7;

	private TreeUtils() { }

	/**
	 * Returns one of the kinds above, or 0 for any other node.
	 */
	public static int kindOf(ParserRuleContext ctx) {
		if (ctx instanceof ExportContext && ((ExportContext) ctx).getIdentifier() != null) {
			return FUNCTION_DECLARATION;
		} else if (ctx instanceof MemberExprContext) {
			return VARIABLE_STATEMENT;
		} else if (ctx instanceof NamedFunctionContext && ctx.getParent() instanceof ExprStmtContext) {
			return EXPRESSION_STATEMENT;
		} else if (ctx instanceof VarStatementContext && ((VarStatementContext) ctx).getArg(0) instanceof ClauseContext) {
			return NAME_ASSIGNMENT;
		}
		return 0;
	}

	/**
	 * The source text of a node as written, spaces included; db.getName() stands for the quoted name
	 * of the database the script runs against.
	 */
	public static String textOf(ParserRuleContext ctx, String dbName) {
		if (ctx == null) {
			return "";
		}
		String text = ctx.getText();
		Token start = ctx.getStart();
		Token stop = ctx.getStop();
		if (start != null && stop != null && start.getInputStream() != null
				&& start.getStartIndex() >= 0 && stop.getStopIndex() >= start.getStartIndex()) {
			CharStream input = start.getInputStream();
			text = input.getText(Interval.of(start.getStartIndex(), stop.getStopIndex()));
		}
		if (dbName != null && "db.getName()".equals(ctx.getText())) {
			return "\"" + dbName + "\"";
		}
		return text;
	}
}
