package t3.utils.parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.pmw.tinylog.Logger;

/**
 * Entry point for parsing shell script text: sets up the lexer and parser for the text given, with
 * syntax errors logged instead of printed to the console.
 */
public class FunctionGrammarParser {
	private static final BaseErrorListener LOG_ERRORS = new BaseErrorListener() {
		@Override
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
				int charPositionInLine, String msg, RecognitionException e) {
			Logger.debug("Script syntax error at {}:{}: {}", line, charPositionInLine, msg);
		}
	};

	private final String code;

	public FunctionGrammarParser(String code) {
		this.code = code;
	}

	/**
	 * The parser over the text; its getRoot and getExpr build the tree of a whole script or of a
	 * single expression.
	 */
	public ParseResultContext parse() {
		ScriptLexer lexer = new ScriptLexer(CharStreams.fromString(code == null ? "" : code));
		lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
		lexer.addErrorListener(LOG_ERRORS);
		ParseResultContext parser = new ParseResultContext(new CommonTokenStream(lexer));
		parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
		parser.addErrorListener(LOG_ERRORS);
		return parser;
	}
}
