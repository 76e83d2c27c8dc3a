package t3.utils.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ErrorNode;

/**
 * Walks the tree of a single function expression and gives its name, parameters and line to the
 * FunctionExpressionParser that started it; error nodes become its error messages.
 */
class FunctionWalker extends NoOpListener {
	private final FunctionExpressionParser parser;
	private int depth = 0;

	FunctionWalker(FunctionExpressionParser parser) {
		this.parser = parser;
	}

	@Override
	public void enterFunctionExpressionContext(FunctionExpressionContext ctx) {
		// Only the outermost function describes the expression; nested ones are its body.
		if (depth++ > 0) {
			return;
		}
		parser.name = ctx.getIdentifier() == null ? null : ctx.getIdentifier().getText();
		List<String> params = new ArrayList<>();
		if (ctx.getParamList() != null) {
			for (ParamContext param : ctx.getParamList().getParams()) {
				params.add(param.getIdentifier() != null ? param.getIdentifier().getText() : param.getText());
			}
		}
		parser.params = params;
		parser.line = ctx.getStart().getLine();
	}

	@Override
	public void exitFunctionExpressionContext(FunctionExpressionContext ctx) {
		depth--;
	}

	@Override
	public void visitErrorNode(ErrorNode node) {
		parser.errors.add(node.getSymbol().getText() + " line: " + node.getSymbol().getLine() + " pos: "
				+ node.getSymbol().getCharPositionInLine());
	}
}
