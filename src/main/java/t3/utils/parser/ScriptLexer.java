package t3.utils.parser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.IntStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.VocabularyImpl;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Pair;

/**
 * Hand-written lexer for mongo shell JavaScript on the ANTLR runtime. Its token type numbers are
 * the ones the parse tree contexts read (7 and 8 for parentheses, 12 for the semicolon, 131 for
 * string literals, ...); whitespace, line breaks and comments go to the hidden channel.
 */
public class ScriptLexer extends Lexer {
	public static final int HASHBANG = 1, ML_COMMENT = 2, SL_COMMENT = 3, REGEX = 4, LBRACKET = 5,
			RBRACKET = 6, LPAREN = 7, RPAREN = 8, LBRACE = 9, TEMPLATE_CLOSE = 10, RBRACE = 11, SEMI = 12,
			COMMA = 13, ASSIGN = 14, QUESTION = 15, QUESTION_DOT = 16, COLON = 17, ELLIPSIS = 18, DOT = 19,
			PLUS_PLUS = 20, MINUS_MINUS = 21, PLUS = 22, MINUS = 23, BIT_NOT = 24, NOT = 25, MULTIPLY = 26,
			DIVIDE = 27, MODULUS = 28, POWER = 29, NULL_COALESCE = 30, HASHTAG = 31, RSHIFT = 32,
			LSHIFT = 33, URSHIFT = 34, LT = 35, GT = 36, LE = 37, GE = 38, EQ = 39, NE = 40, SEQ = 41,
			SNE = 42, BIT_AND = 43, BIT_XOR = 44, BIT_OR = 45, AND = 46, OR = 47, MUL_ASSIGN = 48,
			DIV_ASSIGN = 49, MOD_ASSIGN = 50, PLUS_ASSIGN = 51, MINUS_ASSIGN = 52, LSHIFT_ASSIGN = 53,
			RSHIFT_ASSIGN = 54, URSHIFT_ASSIGN = 55, AND_ASSIGN = 56, XOR_ASSIGN = 57, OR_ASSIGN = 58,
			POWER_ASSIGN = 59, NULLISH_ASSIGN = 60, ARROW = 61, NULL = 62, BOOLEAN = 63, NUMBER = 64,
			BIGINT = 65, BREAK = 71, DO = 72, INSTANCEOF = 73, TYPEOF = 74, CASE = 75, ELSE = 76, NEW = 77,
			VAR = 78, CATCH = 79, FINALLY = 80, RETURN = 81, VOID = 82, CONTINUE = 83, FOR = 84,
			SWITCH = 85, WHILE = 86, DEBUGGER = 87, FUNCTION = 88, THIS = 89, WITH = 90, DEFAULT = 91,
			IF = 92, THROW = 93, DELETE = 94, IN = 95, TRY = 96, YIELD = 100, CLASS = 102, ENUM = 103,
			EXTENDS = 104, SUPER = 105, CONST = 106, EXPORT = 107, IMPORT = 117, AWAIT = 119,
			IDENTIFIER = 130, STRING = 131, TEMPLATE = 132, WS = 133, LINE_TERMINATOR = 134,
			UNEXPECTED = 137;

	private static final Map<String, Integer> KEYWORDS = new HashMap<>();
	private static final String[] OPERATORS = { ">>>=", "...", "===", "!==", "**=", ">>>", "<<=", ">>=",
			"??=", "=>", "==", "!=", "<=", ">=", "&&", "||", "??", "?.", "++", "--", "+=", "-=", "*=",
			"/=", "%=", "&=", "|=", "^=", "**", "<<", ">>", "[", "]", "(", ")", "{", "}", ";", ",", "=",
			"?", ":", ".", "+", "-", "~", "!", "*", "/", "%", "#", "<", ">", "&", "^", "|" };
	private static final int[] OPERATOR_TYPES = { URSHIFT_ASSIGN, ELLIPSIS, SEQ, SNE, POWER_ASSIGN,
			URSHIFT, LSHIFT_ASSIGN, RSHIFT_ASSIGN, NULLISH_ASSIGN, ARROW, EQ, NE, LE, GE, AND, OR,
			NULL_COALESCE, QUESTION_DOT, PLUS_PLUS, MINUS_MINUS, PLUS_ASSIGN, MINUS_ASSIGN, MUL_ASSIGN,
			DIV_ASSIGN, MOD_ASSIGN, AND_ASSIGN, OR_ASSIGN, XOR_ASSIGN, POWER, LSHIFT, RSHIFT, LBRACKET,
			RBRACKET, LPAREN, RPAREN, LBRACE, RBRACE, SEMI, COMMA, ASSIGN, QUESTION, COLON, DOT, PLUS,
			MINUS, BIT_NOT, NOT, MULTIPLY, DIVIDE, MODULUS, HASHTAG, LT, GT, BIT_AND, BIT_XOR, BIT_OR };
	private static final String[] SYMBOLIC_NAMES = new String[UNEXPECTED + 1];

	static {
		String[] words = { "break", "do", "instanceof", "typeof", "case", "else", "new", "var", "catch",
				"finally", "return", "void", "continue", "for", "switch", "while", "debugger", "function",
				"this", "with", "default", "if", "throw", "delete", "in", "try", "yield", "class", "enum",
				"extends", "super", "const", "export", "import", "await" };
		int[] types = { BREAK, DO, INSTANCEOF, TYPEOF, CASE, ELSE, NEW, VAR, CATCH, FINALLY, RETURN, VOID,
				CONTINUE, FOR, SWITCH, WHILE, DEBUGGER, FUNCTION, THIS, WITH, DEFAULT, IF, THROW, DELETE, IN,
				TRY, YIELD, CLASS, ENUM, EXTENDS, SUPER, CONST, EXPORT, IMPORT, AWAIT };
		for (int i = 0; i < words.length; i++) {
			KEYWORDS.put(words[i], types[i]);
			SYMBOLIC_NAMES[types[i]] = words[i].toUpperCase();
		}
		KEYWORDS.put("null", NULL);
		KEYWORDS.put("true", BOOLEAN);
		KEYWORDS.put("false", BOOLEAN);
		for (int i = 0; i < OPERATORS.length; i++) {
			SYMBOLIC_NAMES[OPERATOR_TYPES[i]] = "'" + OPERATORS[i] + "'";
		}
		SYMBOLIC_NAMES[HASHBANG] = "HASHBANG";
		SYMBOLIC_NAMES[ML_COMMENT] = "ML_COMMENT";
		SYMBOLIC_NAMES[SL_COMMENT] = "SL_COMMENT";
		SYMBOLIC_NAMES[REGEX] = "REGEX";
		SYMBOLIC_NAMES[NULL] = "NULL";
		SYMBOLIC_NAMES[BOOLEAN] = "BOOLEAN";
		SYMBOLIC_NAMES[NUMBER] = "NUMBER";
		SYMBOLIC_NAMES[BIGINT] = "BIGINT";
		SYMBOLIC_NAMES[IDENTIFIER] = "IDENTIFIER";
		SYMBOLIC_NAMES[STRING] = "STRING";
		SYMBOLIC_NAMES[TEMPLATE] = "TEMPLATE";
		SYMBOLIC_NAMES[WS] = "WS";
		SYMBOLIC_NAMES[LINE_TERMINATOR] = "LINE_TERMINATOR";
		SYMBOLIC_NAMES[UNEXPECTED] = "UNEXPECTED";
	}

	public static final Vocabulary VOCABULARY = new VocabularyImpl(null, SYMBOLIC_NAMES);

	/** Type of the last token on the default channel, which tells a regex from a division. */
	private int lastSignificant = 0;
	private int line = 1;
	private int column = 0;

	public ScriptLexer(CharStream input) {
		super(input);
	}

	@Override
	public Token nextToken() {
		CharStream in = _input;
		int start = in.index();
		int line = this.line;
		int column = this.column;
		int c = in.LA(1);
		if (c == IntStream.EOF) {
			return emitToken(Token.EOF, Token.DEFAULT_CHANNEL, start, start - 1, line, column);
		}
		int type;
		int channel = Token.DEFAULT_CHANNEL;
		if (c == '\n' || c == '\r' || c == 0x2028 || c == 0x2029) {
			advance();
			type = LINE_TERMINATOR;
			channel = Token.HIDDEN_CHANNEL;
		} else if (Character.isWhitespace(c) || c == 0xFEFF || c == 0xA0) {
			while (in.LA(1) != IntStream.EOF && in.LA(1) != '\n' && in.LA(1) != '\r'
					&& (Character.isWhitespace(in.LA(1)) || in.LA(1) == 0xFEFF || in.LA(1) == 0xA0)) {
				advance();
			}
			type = WS;
			channel = Token.HIDDEN_CHANNEL;
		} else if (c == '#' && in.LA(2) == '!' && start == 0) {
			skipToLineEnd();
			type = HASHBANG;
		} else if (c == '/' && in.LA(2) == '/') {
			skipToLineEnd();
			type = SL_COMMENT;
			channel = Token.HIDDEN_CHANNEL;
		} else if (c == '/' && in.LA(2) == '*') {
			advance();
			advance();
			while (in.LA(1) != IntStream.EOF && !(in.LA(1) == '*' && in.LA(2) == '/')) {
				advance();
			}
			type = in.LA(1) == IntStream.EOF ? UNEXPECTED : ML_COMMENT;
			if (type == ML_COMMENT) {
				advance();
				advance();
				channel = Token.HIDDEN_CHANNEL;
			}
		} else if (c == '/' && regexAllowed()) {
			type = lexRegex();
		} else if (c == '"' || c == '\'') {
			type = lexQuoted(c, STRING);
		} else if (c == '`') {
			type = lexQuoted(c, TEMPLATE);
		} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(in.LA(2)))) {
			type = lexNumber();
		} else if (Character.isJavaIdentifierStart(c) || c == '\\') {
			StringBuilder word = new StringBuilder();
			while (in.LA(1) != IntStream.EOF && (Character.isJavaIdentifierPart(in.LA(1)) || in.LA(1) == '\\')) {
				word.appendCodePoint(in.LA(1));
				advance();
			}
			Integer keyword = KEYWORDS.get(word.toString());
			// A keyword right after a dot is a property name, as in cursor.default or db.this
			type = keyword != null && lastSignificant != DOT && lastSignificant != QUESTION_DOT ? keyword : IDENTIFIER;
		} else {
			type = UNEXPECTED;
			for (int i = 0; i < OPERATORS.length; i++) {
				if (lookingAt(OPERATORS[i])) {
					for (int k = 0; k < OPERATORS[i].length(); k++) {
						advance();
					}
					type = OPERATOR_TYPES[i];
					break;
				}
			}
			if (type == UNEXPECTED) {
				advance();
			}
		}
		if (type == UNEXPECTED) {
			getErrorListenerDispatch().syntaxError(this, null, line, column,
					"token recognition error at: '" + in.getText(org.antlr.v4.runtime.misc.Interval.of(start, in.index() - 1)) + "'", null);
		}
		if (channel == Token.DEFAULT_CHANNEL) {
			lastSignificant = type;
		}
		return emitToken(type, channel, start, in.index() - 1, line, column);
	}

	private Token emitToken(int type, int channel, int start, int stop, int line, int column) {
		CommonToken token = new CommonToken(new Pair<>(this, _input), type, channel, start, stop);
		token.setLine(line);
		token.setCharPositionInLine(column);
		return token;
	}

	/** Consumes one character, keeping line and column in step. */
	private void advance() {
		int c = _input.LA(1);
		_input.consume();
		if (c == '\n' || (c == '\r' && _input.LA(1) != '\n')) {
			line++;
			column = 0;
		} else {
			column++;
		}
	}

	private boolean lookingAt(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (_input.LA(i + 1) != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private void skipToLineEnd() {
		while (_input.LA(1) != IntStream.EOF && _input.LA(1) != '\n' && _input.LA(1) != '\r') {
			advance();
		}
	}

	private boolean regexAllowed() {
		switch (lastSignificant) {
		case IDENTIFIER: case NUMBER: case BIGINT: case STRING: case TEMPLATE: case REGEX: case NULL:
		case BOOLEAN: case THIS: case SUPER: case RPAREN: case RBRACKET: case RBRACE: case PLUS_PLUS:
		case MINUS_MINUS:
			return false;
		default:
			return true;
		}
	}

	private int lexRegex() {
		advance();
		boolean inClass = false;
		while (true) {
			int c = _input.LA(1);
			if (c == IntStream.EOF || c == '\n' || c == '\r') {
				return UNEXPECTED;
			}
			advance();
			if (c == '\\') {
				if (_input.LA(1) != IntStream.EOF) {
					advance();
				}
			} else if (c == '[') {
				inClass = true;
			} else if (c == ']') {
				inClass = false;
			} else if (c == '/' && !inClass) {
				break;
			}
		}
		while (_input.LA(1) != IntStream.EOF && Character.isJavaIdentifierPart(_input.LA(1))) {
			advance();
		}
		return REGEX;
	}

	/** Reads a string or template literal; an unterminated one is an unexpected token. */
	private int lexQuoted(int quote, int type) {
		advance();
		while (true) {
			int c = _input.LA(1);
			if (c == IntStream.EOF || (quote != '`' && (c == '\n' || c == '\r'))) {
				return UNEXPECTED;
			}
			advance();
			if (c == '\\') {
				if (_input.LA(1) != IntStream.EOF) {
					advance();
				}
			} else if (c == quote) {
				return type;
			}
		}
	}

	private int lexNumber() {
		if (_input.LA(1) == '0' && "xXoObB".indexOf(_input.LA(2)) >= 0 && _input.LA(2) != IntStream.EOF) {
			advance();
			advance();
			while (Character.isLetterOrDigit(_input.LA(1)) || _input.LA(1) == '_') {
				advance();
			}
		} else {
			while (Character.isDigit(_input.LA(1)) || _input.LA(1) == '_') {
				advance();
			}
			if (_input.LA(1) == '.') {
				advance();
				while (Character.isDigit(_input.LA(1)) || _input.LA(1) == '_') {
					advance();
				}
			}
			if ((_input.LA(1) == 'e' || _input.LA(1) == 'E')
					&& (Character.isDigit(_input.LA(2)) || ((_input.LA(2) == '+' || _input.LA(2) == '-') && Character.isDigit(_input.LA(3))))) {
				advance();
				advance();
				while (Character.isDigit(_input.LA(1))) {
					advance();
				}
			}
		}
		if (_input.LA(1) == 'n') {
			advance();
			return BIGINT;
		}
		return NUMBER;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getCharPositionInLine() {
		return column;
	}

	@Override
	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return SYMBOLIC_NAMES;
	}

	@Override
	public String[] getRuleNames() {
		return new String[0];
	}

	@Override
	public String getGrammarFileName() {
		return "Script";
	}

	/** No ATN backs this lexer: nextToken reads the characters itself. */
	@Override
	public ATN getATN() {
		return null;
	}
}
