package t3.utils.parser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.misc.Pair;
import org.antlr.v4.runtime.tree.ErrorNodeImpl;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

import static t3.utils.parser.ScriptLexer.*;

/**
 * Hand-written recursive descent parser for mongo shell JavaScript on the ANTLR runtime. getRoot
 * (or parseProgram) reads a whole script and getExpr a single expression; each builds the tree of
 * contexts once, syntax errors go to the error listeners and into the tree as error nodes, and
 * getNumberOfSyntaxErrors counts them.
 */
public class ParseResultContext extends Parser {
	public static final int RULE_PROGRAM = 0, RULE_ITERATION = 40, RULE_EXPR = 65;
	private static final String[] RULE_NAMES = {
		"program", "", "", "", "", "", "throwStatement", "", "", "", "jump", "", "", "unaryExpr", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "refClause", "", "", "", "",
		"", "", "iterationStatement", "", "", "", "debuggerStatement", "", "", "", "", "caseClause", "",
		"", "", "functionBody", "", "", "", "exprLine", "propertyAssignment", "", "", "", "", "", "",
		"singleExpression", "", "bracketedExpr", "arrowFunctionBody", "", "", "", "templateStringAtom",
		"", "", "", "", "", "", "", "", "", "eos", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "alternative", "argList", "argument", "arguments", "arrPattern", "arrayAccess",
		"arrayElem", "arrayLit", "arrayPattern", "assignExpr", "assignOp", "binding", "blockBody",
		"block", "blockStmt", "booleanLiteral", "breakStmt", "callExpr", "catchClause", "chainedCall",
		"classDecl", "commaSeq", "continueStmt", "debug", "debugger", "declaration", "decorator",
		"defaultExpr", "defaultParam", "doWhile", "element", "elementList", "elseClause", "emptyBlock",
		"emptyStmt", "entry", "export", "exprStmt", "exprWrap", "expressionList", "extra",
		"finallyClause", "forEach", "forIn", "forOf", "forStmt", "generator", "header", "identifier",
		"ifStmt", "import", "indexExpr", "keyword", "label", "labelledStmt", "literal", "memberExpr",
		"methodDecl", "module", "namedFunction", "nestedExpr", "newExpr", "nullLiteral", "nullish",
		"numberLiteral", "objPattern", "objectLit", "objectPattern", "operand", "operandRef",
		"optionalChain", "param", "paramList", "parenExpr", "postfixExpr", "property", "regex",
		"restParam", "returnStmt", "returnValue", "ruleAlt", "sequenceExpr", "sourceElement",
		"spreadArg", "spread", "statement", "switchCase", "switchStmt", "template", "tryStmt",
		"typeAnnotation", "varDecl", "whileStmt", "withScope"
	};

	private RootContext root;
	private ExprContext expr;
	/** Set while the head of a for statement is read, where "in" ends an expression. */
	private boolean noIn = false;
	/** Set after a syntax error until a token matches, so one fault is reported once. */
	private boolean recovering = false;

	public ParseResultContext(TokenStream input) {
		super(input);
	}

	/**
	 * The tree of the whole script, parsed on the first call.
	 */
	public RootContext getRoot() {
		if (root == null) {
			reset();
			root = program();
		}
		return root;
	}

	/**
	 * The tree of a single expression, parsed on the first call; a semicolon may end it, anything
	 * else after it is a syntax error.
	 */
	public ExprContext getExpr() {
		if (expr == null) {
			reset();
			recovering = false;
			expr = assignment();
			if (la(1) == SEMI) {
				match(expr);
			}
			while (la(1) != Token.EOF) {
				unexpected(expr, "<EOF>");
			}
		}
		return expr;
	}

	// ----- statements

	private RootContext program() {
		recovering = false;
		RootContext ctx = open(new RootContext(null, -1));
		if (la(1) == HASHBANG) {
			match(ctx);
		}
		if (la(1) != Token.EOF) {
			add(ctx, sourceElements(true));
		}
		matchEof(ctx);
		return close(ctx);
	}

	private OperandContext sourceElements(boolean topLevel) {
		OperandContext ctx = open(new OperandContext(null, -1));
		while (la(1) != Token.EOF && (topLevel || la(1) != RBRACE)) {
			int before = _input.index();
			IfStmtContext element = open(new IfStmtContext(null, -1));
			add(element, statement());
			add(ctx, close(element));
			if (_input.index() == before) {
				unexpected(ctx, "statement");
			}
		}
		return close(ctx);
	}

	private StatementContext statement() {
		StatementContext ctx = open(new StatementContext(null, -1));
		ParserRuleContext s;
		switch (la(1)) {
		case LBRACE: s = block(); break;
		case VAR: case CONST: s = variableStatement(); break;
		case SEMI:
			s = open(new EmptyStmtContext(null, -1));
			match(s);
			close(s);
			break;
		case IF: s = ifStatement(); break;
		case DO: s = doStatement(); break;
		case WHILE: s = whileStatement(); break;
		case FOR: s = forStatement(); break;
		case CONTINUE: s = jumpStatement(open(new ContinueStmtContext(null, -1))); break;
		case BREAK: s = jumpStatement(open(new BreakStmtContext(null, -1))); break;
		case RETURN: s = returnStatement(); break;
		case WITH: s = withStatement(); break;
		case SWITCH: s = switchStatement(); break;
		case THROW: s = throwStatement(); break;
		case TRY: s = tryStatement(); break;
		case DEBUGGER:
			s = open(new TerminatorStmtContext(null, -1));
			match(s);
			eos(s);
			close(s);
			break;
		case FUNCTION: s = functionDeclaration(); break;
		case CLASS: s = classDeclaration(open(new ClassDeclContext(null, -1)), true); break;
		case IDENTIFIER:
			if (isText(1, "let") && (la(2) == IDENTIFIER || la(2) == LBRACKET || la(2) == LBRACE)) {
				s = variableStatement();
			} else if (la(2) == COLON) {
				s = labelledStatement();
			} else if (isText(1, "async") && la(2) == FUNCTION && !lineBreakBefore(2)) {
				s = functionDeclaration();
			} else {
				s = expressionStatement();
			}
			break;
		default: s = expressionStatement();
		}
		add(ctx, s);
		return close(ctx);
	}

	private BlockStmtContext block() {
		BlockStmtContext ctx = open(new BlockStmtContext(null, -1));
		expect(ctx, LBRACE);
		statementsUntil(ctx, RBRACE);
		expect(ctx, RBRACE);
		return close(ctx);
	}

	/** Reads statements into ctx up to the given closing token (or a case label of a switch). */
	private void statementsUntil(ParserRuleContext ctx, int closing) {
		while (la(1) != Token.EOF && la(1) != closing
				&& !(closing == CASE && (la(1) == DEFAULT || la(1) == RBRACE))) {
			int before = _input.index();
			add(ctx, statement());
			if (_input.index() == before) {
				unexpected(ctx, "statement");
			}
		}
	}

	private MemberExprContext variableStatement() {
		MemberExprContext ctx = open(new MemberExprContext(null, -1));
		match(ctx);
		add(ctx, declarationList());
		eos(ctx);
		return close(ctx);
	}

	private DeclarationContext declarationList() {
		DeclarationContext ctx = open(new DeclarationContext(null, -1));
		do {
			ArrayLitContext declaration = open(new ArrayLitContext(null, -1));
			add(declaration, binding());
			if (accept(declaration, ASSIGN)) {
				add(declaration, assignment());
			}
			add(ctx, close(declaration));
		} while (accept(ctx, COMMA));
		return close(ctx);
	}

	private BindingContext binding() {
		BindingContext ctx = open(new BindingContext(null, -1));
		if (la(1) == LBRACKET || la(1) == LBRACE) {
			add(ctx, primary());
		} else {
			add(ctx, identifier());
		}
		return close(ctx);
	}

	private ExprStmtContext expressionStatement() {
		ExprStmtContext ctx = open(new ExprStmtContext(null, -1));
		add(ctx, expressionSequence());
		eos(ctx);
		return close(ctx);
	}

	private AlternativeContext ifStatement() {
		AlternativeContext ctx = open(new AlternativeContext(null, -1));
		match(ctx);
		condition(ctx);
		add(ctx, statement());
		if (accept(ctx, ELSE)) {
			add(ctx, statement());
		}
		return close(ctx);
	}

	private void condition(ParserRuleContext ctx) {
		expect(ctx, LPAREN);
		add(ctx, expressionSequence());
		expect(ctx, RPAREN);
	}

	private DoWhileContext doStatement() {
		DoWhileContext ctx = open(new DoWhileContext(null, -1));
		match(ctx);
		add(ctx, statement());
		expect(ctx, WHILE);
		condition(ctx);
		eos(ctx);
		return close(ctx);
	}

	private WhileStmtContext whileStatement() {
		WhileStmtContext ctx = open(new WhileStmtContext(null, -1));
		match(ctx);
		condition(ctx);
		add(ctx, statement());
		return close(ctx);
	}

	private WithScopeContext withStatement() {
		WithScopeContext ctx = open(new WithScopeContext(null, -1));
		match(ctx);
		condition(ctx);
		add(ctx, statement());
		return close(ctx);
	}

	/** Reads the head into a scratch node first, since only "in", "of" or ";" tell the loop kind. */
	private ParserRuleContext forStatement() {
		ParserRuleContext head = new ParserRuleContext();
		Token start = _input.LT(1);
		match(head);
		if (la(1) == AWAIT) {
			match(head);
		}
		expect(head, LPAREN);
		boolean saved = noIn;
		noIn = true;
		if (la(1) == VAR || la(1) == CONST || (isText(1, "let") && la(2) != IN && !isText(2, "of"))) {
			match(head);
			add(head, declarationList());
		} else if (la(1) != SEMI) {
			add(head, expressionSequence());
		}
		noIn = saved;
		ParserRuleContext ctx;
		if (la(1) == IN) {
			ctx = new ForInContext(null, -1);
			match(head);
			add(head, expressionSequence());
		} else if (isText(1, "of")) {
			ctx = new ForOfContext(null, -1);
			match(head);
			add(head, assignment());
		} else {
			ctx = new ForStmtContext(null, -1);
			expect(head, SEMI);
			if (la(1) != SEMI) {
				add(head, expressionSequence());
			}
			expect(head, SEMI);
			if (la(1) != RPAREN) {
				add(head, expressionSequence());
			}
		}
		for (ParseTree child : new ArrayList<>(head.children)) {
			add(ctx, child);
		}
		ctx.start = start;
		expect(ctx, RPAREN);
		add(ctx, statement());
		return close(ctx);
	}

	private ParserRuleContext jumpStatement(ParserRuleContext ctx) {
		match(ctx);
		if (la(1) == IDENTIFIER && !lineBreakBefore(1)) {
			add(ctx, identifier());
		}
		eos(ctx);
		return close(ctx);
	}

	private ReturnStmtContext returnStatement() {
		ReturnStmtContext ctx = open(new ReturnStmtContext(null, -1));
		match(ctx);
		if (la(1) != SEMI && la(1) != RBRACE && la(1) != Token.EOF && !lineBreakBefore(1)) {
			add(ctx, expressionSequence());
		}
		eos(ctx);
		return close(ctx);
	}

	private SwitchStmtContext switchStatement() {
		SwitchStmtContext ctx = open(new SwitchStmtContext(null, -1));
		match(ctx);
		condition(ctx);
		expect(ctx, LBRACE);
		while (la(1) == CASE || la(1) == DEFAULT) {
			SwitchCaseContext clause = open(new SwitchCaseContext(null, -1));
			if (accept(clause, CASE)) {
				add(clause, expressionSequence());
			} else {
				match(clause);
			}
			expect(clause, COLON);
			statementsUntil(clause, CASE);
			add(ctx, close(clause));
		}
		expect(ctx, RBRACE);
		return close(ctx);
	}

	private LabelledStmtContext labelledStatement() {
		LabelledStmtContext ctx = open(new LabelledStmtContext(null, -1));
		add(ctx, identifier());
		match(ctx);
		add(ctx, statement());
		return close(ctx);
	}

	private ThrowStmtContext throwStatement() {
		ThrowStmtContext ctx = open(new ThrowStmtContext(null, -1));
		match(ctx);
		add(ctx, expressionSequence());
		eos(ctx);
		return close(ctx);
	}

	private TryStmtContext tryStatement() {
		TryStmtContext ctx = open(new TryStmtContext(null, -1));
		match(ctx);
		add(ctx, block());
		if (la(1) != CATCH && la(1) != FINALLY) {
			missing(ctx, "'catch'");
		}
		if (la(1) == CATCH) {
			CatchClauseContext clause = open(new CatchClauseContext(null, -1));
			match(clause);
			if (accept(clause, LPAREN)) {
				add(clause, binding());
				expect(clause, RPAREN);
			}
			add(clause, block());
			add(ctx, close(clause));
		}
		if (la(1) == FINALLY) {
			FinallyClauseContext clause = open(new FinallyClauseContext(null, -1));
			match(clause);
			add(clause, block());
			add(ctx, close(clause));
		}
		return close(ctx);
	}

	private ExportContext functionDeclaration() {
		ExportContext ctx = open(new ExportContext(null, -1));
		if (la(1) == IDENTIFIER) {
			match(ctx);
		}
		match(ctx);
		accept(ctx, MULTIPLY);
		add(ctx, identifier());
		functionRest(ctx);
		return close(ctx);
	}

	/** The parameters in parentheses and the body of a function or method. */
	private void functionRest(ParserRuleContext ctx) {
		expect(ctx, LPAREN);
		if (la(1) != RPAREN) {
			add(ctx, parameterList());
		}
		expect(ctx, RPAREN);
		add(ctx, functionBody());
	}

	private IncDecContext functionBody() {
		IncDecContext ctx = open(new IncDecContext(null, -1));
		expect(ctx, LBRACE);
		if (la(1) != RBRACE && la(1) != Token.EOF) {
			add(ctx, sourceElements(false));
		}
		expect(ctx, RBRACE);
		return close(ctx);
	}

	private ParamListContext parameterList() {
		ParamListContext ctx = open(new ParamListContext(null, -1));
		do {
			if (la(1) == RPAREN) {
				break;
			}
			ParamContext param = open(new ParamContext(null, -1));
			accept(param, ELLIPSIS);
			if (la(1) == LBRACKET || la(1) == LBRACE) {
				add(param, primary());
			} else {
				add(param, identifier());
			}
			if (accept(param, ASSIGN)) {
				add(param, assignment());
			}
			add(ctx, close(param));
		} while (accept(ctx, COMMA));
		return close(ctx);
	}

	private <C extends ParserRuleContext> C classDeclaration(C ctx, boolean named) {
		match(ctx);
		if (named || la(1) == IDENTIFIER) {
			add(ctx, identifier());
		}
		if (accept(ctx, EXTENDS)) {
			add(ctx, leftHandSide());
		}
		expect(ctx, LBRACE);
		while (la(1) != RBRACE && la(1) != Token.EOF) {
			if (accept(ctx, SEMI)) {
				continue;
			}
			int before = _input.index();
			add(ctx, classMember());
			if (_input.index() == before) {
				unexpected(ctx, "class member");
			}
		}
		expect(ctx, RBRACE);
		return close(ctx);
	}

	private MethodDeclContext classMember() {
		MethodDeclContext ctx = open(new MethodDeclContext(null, -1));
		while ((isText(1, "static") || isText(1, "async") || isText(1, "get") || isText(1, "set"))
				&& la(2) != LPAREN && la(2) != ASSIGN && la(2) != SEMI && la(2) != RBRACE) {
			match(ctx);
		}
		accept(ctx, MULTIPLY);
		accept(ctx, HASHTAG);
		add(ctx, propertyName());
		if (la(1) == LPAREN) {
			functionRest(ctx);
		} else {
			if (accept(ctx, ASSIGN)) {
				add(ctx, assignment());
			}
			eos(ctx);
		}
		return close(ctx);
	}

	/** End of a statement: a semicolon, the end of input, a closing brace or a line break. */
	private void eos(ParserRuleContext parent) {
		TerminalRuleContext ctx = open(new TerminalRuleContext(null, -1));
		if (la(1) == SEMI) {
			match(ctx);
		} else if (la(1) == Token.EOF) {
			matchEof(ctx);
		} else if (la(1) == RPAREN || la(1) == RBRACKET) {
			// A stray closing token: skip it, and the statement may still end here.
			unexpected(ctx, "';'");
			accept(ctx, SEMI);
		} else if (la(1) != RBRACE && !lineBreakBefore(1)) {
			missing(ctx, "';'");
		}
		add(parent, close(ctx));
	}

	// ----- expressions

	private NamedFunctionContext expressionSequence() {
		NamedFunctionContext ctx = open(new NamedFunctionContext(null, -1));
		add(ctx, assignment());
		while (accept(ctx, COMMA)) {
			add(ctx, assignment());
		}
		return close(ctx);
	}

	private ExprContext assignment() {
		if (la(1) == IDENTIFIER && la(2) == ARROW
				|| la(1) == LPAREN && isArrowParameters(1)
				|| isText(1, "async") && !lineBreakBefore(2)
						&& (la(2) == IDENTIFIER && la(3) == ARROW || la(2) == LPAREN && isArrowParameters(2))) {
			return arrowFunction();
		}
		if (la(1) == YIELD) {
			YieldContext ctx = open(new YieldContext(blank()));
			match(ctx);
			accept(ctx, MULTIPLY);
			if (startsExpression(la(1)) && !lineBreakBefore(1)) {
				add(ctx, assignment());
			}
			return close(ctx);
		}
		ExprContext left = conditional();
		if (la(1) == ASSIGN) {
			VarStatementContext ctx = wrap(new VarStatementContext(blank()), left);
			match(ctx);
			add(ctx, assignment());
			return close(ctx);
		}
		if (la(1) >= MUL_ASSIGN && la(1) <= NULLISH_ASSIGN) {
			CompoundAssignContext ctx = wrap(new CompoundAssignContext(blank()), left);
			AssignOpContext op = open(new AssignOpContext(null, -1));
			match(op);
			add(ctx, close(op));
			add(ctx, assignment());
			return close(ctx);
		}
		return left;
	}

	/** Whether the parenthesis at offset k closes just before an arrow. */
	private boolean isArrowParameters(int k) {
		int depth = 0;
		for (int i = k;; i++) {
			int t = la(i);
			if (t == Token.EOF) {
				return false;
			} else if (t == LPAREN || t == LBRACKET || t == LBRACE) {
				depth++;
			} else if (t == RPAREN || t == RBRACKET || t == RBRACE) {
				if (--depth == 0) {
					return la(i + 1) == ARROW;
				}
			}
		}
	}

	private ArrowFuncContext arrowFunction() {
		ArrowFuncContext ctx = open(new ArrowFuncContext(blank()));
		if (isText(1, "async") && la(2) != ARROW) {
			match(ctx);
		}
		if (accept(ctx, LPAREN)) {
			if (la(1) != RPAREN) {
				add(ctx, parameterList());
			}
			expect(ctx, RPAREN);
		} else {
			ParamListContext params = open(new ParamListContext(null, -1));
			ParamContext param = open(new ParamContext(null, -1));
			add(param, identifier());
			add(params, close(param));
			add(ctx, close(params));
		}
		expect(ctx, ARROW);
		MultiplicativeContext body = open(new MultiplicativeContext(null, -1));
		add(body, la(1) == LBRACE ? functionBody() : assignment());
		add(ctx, close(body));
		return close(ctx);
	}

	private ExprContext conditional() {
		ExprContext test = binary(1);
		if (la(1) != QUESTION) {
			return test;
		}
		ConditionalExprContext ctx = wrap(new ConditionalExprContext(blank()), test);
		match(ctx);
		boolean saved = noIn;
		noIn = false;
		add(ctx, assignment());
		noIn = saved;
		expect(ctx, COLON);
		add(ctx, assignment());
		return close(ctx);
	}

	private int precedence(int type) {
		switch (type) {
		case NULL_COALESCE: return 1;
		case OR: return 2;
		case AND: return 3;
		case BIT_OR: return 4;
		case BIT_XOR: return 5;
		case BIT_AND: return 6;
		case EQ: case NE: case SEQ: case SNE: return 7;
		case LT: case GT: case LE: case GE: case INSTANCEOF: return 8;
		case IN: return noIn ? 0 : 8;
		case LSHIFT: case RSHIFT: case URSHIFT: return 9;
		case PLUS: case MINUS: return 10;
		case MULTIPLY: case DIVIDE: case MODULUS: return 11;
		case POWER: return 12;
		default: return 0;
		}
	}

	private ExprContext binaryAlternative(int precedence) {
		switch (precedence) {
		case 1: return new CoalesceContext(blank());
		case 2: case 3: return new LogicalContext(blank());
		case 4: case 5: case 6: return new BitwiseContext(blank());
		case 7: return new EqualityContext(blank());
		case 8: return new RelationalContext(blank());
		case 9: return new ShiftContext(blank());
		case 10: return new AdditiveContext(blank());
		case 11: return new BinaryExprContext(blank());
		default: return new ExponentContext(blank());
		}
	}

	/** Operators of at least the given precedence, grouped to the left except for **. */
	private ExprContext binary(int minPrecedence) {
		ExprContext left = unary();
		while (true) {
			int precedence = precedence(la(1));
			if (precedence == 0 || precedence < minPrecedence) {
				return left;
			}
			ExprContext ctx = wrap(binaryAlternative(precedence), left);
			match(ctx);
			add(ctx, binary(precedence == 12 ? 12 : precedence + 1));
			left = close(ctx);
		}
	}

	private ExprContext unary() {
		ExprContext ctx;
		switch (la(1)) {
		case DELETE: ctx = new DeleteExprContext(blank()); break;
		case VOID: ctx = new VoidExprContext(blank()); break;
		case TYPEOF: ctx = new TypeofExprContext(blank()); break;
		case PLUS_PLUS: case MINUS_MINUS: ctx = new UpdateExprContext(blank()); break;
		case PLUS: case MINUS: case BIT_NOT: case NOT: ctx = new PrefixExprContext(blank()); break;
		case AWAIT: ctx = new NegatedExprContext(blank()); break;
		default:
			ExprContext operand = leftHandSide();
			if ((la(1) == PLUS_PLUS || la(1) == MINUS_MINUS) && !lineBreakBefore(1)) {
				UpdateExprContext update = wrap(new UpdateExprContext(blank()), operand);
				match(update);
				return close(update);
			}
			return operand;
		}
		open(ctx);
		match(ctx);
		add(ctx, unary());
		return close(ctx);
	}

	/** Member accesses, calls and tagged templates chained on a primary or new expression. */
	private ExprContext leftHandSide() {
		return chain(la(1) == NEW ? newExpression() : primary(), true);
	}

	private ExprContext chain(ExprContext e, boolean calls) {
		while (true) {
			int t = la(1);
			if ((t == DOT || t == QUESTION_DOT) && la(2) != LPAREN && la(2) != LBRACKET) {
				PropertyAccessContext ctx = wrap(new PropertyAccessContext(blank()), e);
				match(ctx);
				accept(ctx, HASHTAG);
				add(ctx, identifierName());
				e = close(ctx);
			} else if (t == LBRACKET || t == QUESTION_DOT && la(2) == LBRACKET) {
				ModifierContext ctx = wrap(new ModifierContext(blank()), e);
				accept(ctx, QUESTION_DOT);
				match(ctx);
				add(ctx, expressionSequence());
				expect(ctx, RBRACKET);
				e = close(ctx);
			} else if (calls && (t == LPAREN || t == QUESTION_DOT && la(2) == LPAREN)) {
				ShorthandContext ctx = wrap(new ShorthandContext(blank()), e);
				accept(ctx, QUESTION_DOT);
				add(ctx, arguments());
				e = close(ctx);
			} else if (calls && t == TEMPLATE) {
				TaggedTemplateContext ctx = wrap(new TaggedTemplateContext(blank()), e);
				match(ctx);
				e = close(ctx);
			} else {
				return e;
			}
		}
	}

	private ExprContext newExpression() {
		if (la(2) == DOT) {
			NewTargetContext ctx = open(new NewTargetContext(blank()));
			match(ctx);
			match(ctx);
			add(ctx, identifierName());
			return close(ctx);
		}
		CallArgsContext ctx = open(new CallArgsContext(blank()));
		match(ctx);
		add(ctx, chain(la(1) == NEW ? newExpression() : primary(), false));
		if (la(1) == LPAREN) {
			add(ctx, arguments());
		}
		return close(ctx);
	}

	private ArgumentsContext arguments() {
		ArgumentsContext ctx = open(new ArgumentsContext(null, -1));
		expect(ctx, LPAREN);
		while (la(1) != RPAREN && la(1) != Token.EOF) {
			ArgumentContext argument = open(new ArgumentContext(null, -1));
			accept(argument, ELLIPSIS);
			add(argument, assignment());
			add(ctx, close(argument));
			if (!accept(ctx, COMMA)) {
				break;
			}
		}
		expect(ctx, RPAREN);
		return close(ctx);
	}

	private ExprContext primary() {
		boolean saved = noIn;
		noIn = false;
		try {
			return primaryExpression();
		} finally {
			noIn = saved;
		}
	}

	private ExprContext primaryExpression() {
		switch (la(1)) {
		case THIS: return terminal(new ThisExprContext(blank()));
		case SUPER: return terminal(new SuperCallContext(blank()));
		case FUNCTION: return functionExpression();
		case CLASS: return classDeclaration(open(new ClassExprContext(blank())), false);
		case NULL: case BOOLEAN: case NUMBER: case BIGINT: case STRING: case TEMPLATE: case REGEX: {
			WrappedExprContext ctx = open(new WrappedExprContext(blank()));
			BlockBodyContext literal = open(new BlockBodyContext(null, -1));
			match(literal);
			add(ctx, close(literal));
			return close(ctx);
		}
		case LBRACKET: {
			ProgramContext ctx = open(new ProgramContext(blank()));
			add(ctx, arrayLiteral());
			return close(ctx);
		}
		case LBRACE: {
			StringLiteralContext ctx = open(new StringLiteralContext(blank()));
			add(ctx, objectLiteral());
			return close(ctx);
		}
		case LPAREN: {
			ParenthesizedContext ctx = open(new ParenthesizedContext(blank()));
			match(ctx);
			add(ctx, expressionSequence());
			expect(ctx, RPAREN);
			return close(ctx);
		}
		case IMPORT: {
			InvokeContext ctx = open(new InvokeContext(blank()));
			match(ctx);
			expect(ctx, LPAREN);
			add(ctx, assignment());
			expect(ctx, RPAREN);
			return close(ctx);
		}
		case IDENTIFIER:
			if (isText(1, "async") && la(2) == FUNCTION && !lineBreakBefore(2)) {
				return functionExpression();
			} else {
				ClauseContext ctx = open(new ClauseContext(blank()));
				add(ctx, identifier());
				return close(ctx);
			}
		default: {
			ExprContext ctx = open(blank());
			switch (la(1)) {
			case RPAREN: case RBRACKET: case RBRACE: case SEMI: case COMMA: case COLON: case Token.EOF:
				missing(ctx, "expression");
				break;
			default:
				unexpected(ctx, "expression");
			}
			return close(ctx);
		}
		}
	}

	private FunctionExpressionContext functionExpression() {
		FunctionExpressionContext ctx = open(new FunctionExpressionContext(blank()));
		if (la(1) == IDENTIFIER) {
			match(ctx);
		}
		match(ctx);
		accept(ctx, MULTIPLY);
		if (la(1) == IDENTIFIER) {
			add(ctx, identifier());
		}
		functionRest(ctx);
		return close(ctx);
	}

	private PostfixExprContext arrayLiteral() {
		PostfixExprContext ctx = open(new PostfixExprContext(null, -1));
		match(ctx);
		ElementListContext elements = open(new ElementListContext(null, -1));
		while (la(1) != RBRACKET && la(1) != Token.EOF) {
			if (accept(elements, COMMA)) {
				continue;
			}
			ElementContext element = open(new ElementContext(null, -1));
			accept(element, ELLIPSIS);
			add(element, assignment());
			add(elements, close(element));
			if (!accept(elements, COMMA)) {
				break;
			}
		}
		add(ctx, close(elements));
		expect(ctx, RBRACKET);
		return close(ctx);
	}

	private ObjectLitContext objectLiteral() {
		ObjectLitContext ctx = open(new ObjectLitContext(null, -1));
		match(ctx);
		while (la(1) != RBRACE && la(1) != Token.EOF) {
			int before = _input.index();
			add(ctx, propertyAssignment());
			if (!accept(ctx, COMMA) && (la(1) != RBRACE || _input.index() == before)) {
				break;
			}
		}
		expect(ctx, RBRACE);
		return close(ctx);
	}

	private RuleContextBase propertyAssignment() {
		if (la(1) == ELLIPSIS) {
			ObjectFieldContext ctx = open(new ObjectFieldContext(base()));
			match(ctx);
			add(ctx, assignment());
			return close(ctx);
		}
		boolean accessor = (isText(1, "get") || isText(1, "set") || isText(1, "async")) && startsPropertyName(la(2));
		if (accessor || la(1) == MULTIPLY) {
			RuleContextBase ctx = open(isText(1, "set") ? new SetterContext(base()) : new GetterContext(base()));
			if (accessor) {
				match(ctx);
			}
			accept(ctx, MULTIPLY);
			add(ctx, propertyName());
			functionRest(ctx);
			return close(ctx);
		}
		if (la(1) == LBRACKET) {
			ComputedKeyContext ctx = open(new ComputedKeyContext(base()));
			match(ctx);
			add(ctx, assignment());
			expect(ctx, RBRACKET);
			if (la(1) == LPAREN) {
				functionRest(ctx);
			} else {
				expect(ctx, COLON);
				add(ctx, assignment());
			}
			return close(ctx);
		}
		Token start = _input.LT(1);
		PropertyContext name = propertyName();
		RuleContextBase ctx;
		if (la(1) == COLON) {
			ctx = new CommaExprContext(base());
			add(ctx, name);
			match(ctx);
			add(ctx, assignment());
		} else if (la(1) == LPAREN) {
			ctx = new GetterContext(base());
			add(ctx, name);
			functionRest(ctx);
		} else {
			ctx = new ObjectFieldContext(base());
			add(ctx, name);
			if (accept(ctx, ASSIGN)) {
				add(ctx, assignment());
			}
		}
		ctx.start = start;
		return close(ctx);
	}

	private boolean startsPropertyName(int type) {
		return isIdentifierName(type) || type == STRING || type == NUMBER || type == BIGINT || type == LBRACKET
				|| type == MULTIPLY;
	}

	private PropertyContext propertyName() {
		PropertyContext ctx = open(new PropertyContext(null, -1));
		if (la(1) == STRING || la(1) == NUMBER || la(1) == BIGINT) {
			match(ctx);
		} else if (la(1) == LBRACKET) {
			match(ctx);
			add(ctx, assignment());
			expect(ctx, RBRACKET);
		} else {
			add(ctx, identifierName());
		}
		return close(ctx);
	}

	private IdentifierContext identifier() {
		IdentifierContext ctx = open(new IdentifierContext(null, -1));
		if (la(1) == IDENTIFIER || la(1) == YIELD || la(1) == AWAIT) {
			match(ctx);
		} else {
			missing(ctx, "identifier");
		}
		return close(ctx);
	}

	/** A name after a dot or in a property, where reserved words are names too. */
	private IdentifierContext identifierName() {
		IdentifierContext ctx = open(new IdentifierContext(null, -1));
		if (isIdentifierName(la(1))) {
			match(ctx);
		} else {
			missing(ctx, "identifier");
		}
		return close(ctx);
	}

	private static boolean isIdentifierName(int type) {
		return type == IDENTIFIER || type >= NULL && type < IDENTIFIER && type != NUMBER && type != BIGINT;
	}

	private static boolean startsExpression(int type) {
		switch (type) {
		case RPAREN: case RBRACKET: case RBRACE: case SEMI: case COMMA: case COLON: case Token.EOF:
			return false;
		default:
			return true;
		}
	}

	// ----- tree building and tokens

	private ExprContext blank() {
		return new ExprContext(null, -1);
	}

	private RuleContextBase base() {
		return new RuleContextBase(null, -1);
	}

	private <C extends ExprContext> C terminal(C ctx) {
		open(ctx);
		match(ctx);
		return close(ctx);
	}

	private <C extends ParserRuleContext> C open(C ctx) {
		ctx.start = _input.LT(1);
		return ctx;
	}

	private <C extends ParserRuleContext> C close(C ctx) {
		ctx.stop = _input.LT(-1);
		return ctx;
	}

	/** Starts an alternative whose first child is an operand already read. */
	private <C extends ParserRuleContext> C wrap(C ctx, ParserRuleContext first) {
		ctx.start = first.start;
		add(ctx, first);
		return ctx;
	}

	private <T extends ParseTree> T add(ParserRuleContext parent, T child) {
		if (child instanceof RuleContext) {
			((RuleContext) child).parent = parent;
		} else if (child instanceof TerminalNodeImpl) {
			((TerminalNodeImpl) child).setParent(parent);
		}
		parent.addAnyChild(child);
		return child;
	}

	private int la(int i) {
		return _input.LA(i);
	}

	private boolean isText(int i, String text) {
		return la(i) == IDENTIFIER && text.equals(_input.LT(i).getText());
	}

	/** Whether a line break separates the token at offset k from the one before it. */
	private boolean lineBreakBefore(int k) {
		Token token = _input.LT(k);
		if (!(_input instanceof BufferedTokenStream) || token.getTokenIndex() < 0) {
			return false;
		}
		List<Token> hidden = ((BufferedTokenStream) _input).getHiddenTokensToLeft(token.getTokenIndex());
		if (hidden != null) {
			for (Token t : hidden) {
				if (t.getType() == LINE_TERMINATOR || t.getType() == ML_COMMENT && t.getText().contains("\n")) {
					return true;
				}
			}
		}
		return false;
	}

	private TerminalNode match(ParserRuleContext ctx) {
		Token token = _input.LT(1);
		_input.consume();
		recovering = false;
		return ctx.addChild(new TerminalNodeImpl(token));
	}

	private void matchEof(ParserRuleContext ctx) {
		if (la(1) == Token.EOF) {
			ctx.addChild(new TerminalNodeImpl(_input.LT(1)));
		} else {
			while (la(1) != Token.EOF) {
				unexpected(ctx, "<EOF>");
			}
			ctx.addChild(new TerminalNodeImpl(_input.LT(1)));
		}
	}

	private boolean accept(ParserRuleContext ctx, int type) {
		if (la(1) == type) {
			match(ctx);
			return true;
		}
		return false;
	}

	private void expect(ParserRuleContext ctx, int type) {
		if (!accept(ctx, type)) {
			missing(ctx, getVocabulary().getDisplayName(type));
		}
	}

	/** Reports a token that should be here and marks its place with an error node. */
	private void missing(ParserRuleContext ctx, String what) {
		Token current = _input.LT(1);
		report(current, "missing " + what + " at " + describe(current));
		CommonToken token = new CommonToken(new Pair<>(current.getTokenSource(), current.getInputStream()),
				Token.INVALID_TYPE, Token.DEFAULT_CHANNEL, -1, -1);
		token.setText("<missing " + what + ">");
		token.setLine(current.getLine());
		token.setCharPositionInLine(current.getCharPositionInLine());
		ctx.addErrorNode(new ErrorNodeImpl(token));
	}

	/** Reports the current token as out of place and skips it into an error node. */
	private void unexpected(ParserRuleContext ctx, String expecting) {
		Token current = _input.LT(1);
		report(current, "extraneous input " + describe(current) + " expecting " + expecting);
		if (current.getType() != Token.EOF) {
			_input.consume();
		}
		ctx.addErrorNode(new ErrorNodeImpl(current));
	}

	private void report(Token token, String message) {
		if (!recovering) {
			notifyErrorListeners(token, message, null);
			recovering = true;
		}
	}

	private static String describe(Token token) {
		return token.getType() == Token.EOF ? "<EOF>" : "'" + token.getText() + "'";
	}

	@Override
	public Vocabulary getVocabulary() {
		return ScriptLexer.VOCABULARY;
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return new String[0];
	}

	@Override
	public String[] getRuleNames() {
		return RULE_NAMES;
	}

	@Override
	public String getGrammarFileName() {
		return "Script";
	}

	/** No ATN backs this parser: its rule methods read the tokens themselves. */
	@Override
	public ATN getATN() {
		return null;
	}
}
