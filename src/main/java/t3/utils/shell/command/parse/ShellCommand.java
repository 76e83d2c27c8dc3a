package t3.utils.shell.command.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ParseResultContext;
import t3.utils.parser.ScriptLexer;

/**
 * A command typed at the IntelliShell prompt or run from a script, split into its top-level
 * statements. In script mode every statement is pending: the view runs them one after the other.
 */
public class ShellCommand {
    private final String text;
    private final List<Statement> statements;
    private final List<Statement> pendingStatements;

    public ShellCommand(String text) {
        this(text, false);
    }

    private ShellCommand(String text, boolean scriptMode) {
        this.text = text == null ? "" : text;
        this.statements = parseStatements(this.text);
        this.pendingStatements = scriptMode ? statements : Collections.emptyList();
    }

    public static ShellCommand parse(String text, boolean scriptMode) {
        return new ShellCommand(text, scriptMode);
    }

    /** Whether the text is a single shell helper, such as "show dbs", that the shell runs itself. */
    public static boolean isClientCommand(String text) {
        List<Statement> statements = parseStatements(text == null ? "" : text);
        return statements.size() == 1 && statements.get(0).isStandalone();
    }

    public String getText() {
        return text;
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public List<Statement> getPendingStatements() {
        return pendingStatements;
    }

    private static List<Statement> parseStatements(String text) {
        ScriptLexer lexer = new ScriptLexer(CharStreams.fromString(text));
        lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ParseResultContext parser = new ParseResultContext(tokens);
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        List<IfStmtContext> contexts = new ArrayList<>();
        collectStatements(parser.getRoot(), contexts);
        tokens.fill();
        List<Statement> result = new ArrayList<>();
        for (int i = 0; i < contexts.size(); i++) {
            IfStmtContext ctx = contexts.get(i);
            List<Token> code = codeTokens(tokens, ctx);
            if (code.isEmpty()) {
                continue;
            }
            Token first = code.get(0);
            Token last = code.get(code.size() - 1);
            boolean helper = Statement.isShellHelper(code);
            // The parser splits a helper such as "use test" into one statement per word; the rest
            // of the helper's line belongs to it.
            while (helper && i + 1 < contexts.size()) {
                List<Token> next = codeTokens(tokens, contexts.get(i + 1));
                if (!next.isEmpty() && next.get(0).getLine() != first.getLine()) {
                    break;
                }
                i++;
                if (!next.isEmpty()) {
                    last = next.get(next.size() - 1);
                }
            }
            result.add(new Statement(ctx, first.getStartIndex(), last.getStopIndex() + 1, first.getLine(), helper));
        }
        return result;
    }

    private static List<Token> codeTokens(CommonTokenStream tokens, IfStmtContext ctx) {
        List<Token> code = new ArrayList<>();
        if (ctx.getStart() != null && ctx.getStop() != null
                && ctx.getStop().getTokenIndex() >= ctx.getStart().getTokenIndex()) {
            for (Token token : tokens.get(ctx.getStart().getTokenIndex(), ctx.getStop().getTokenIndex())) {
                if (Statement.isCode(token)) {
                    code.add(token);
                }
            }
        }
        return code;
    }

    /** Collects the top-level statements; statements nested in blocks stay part of theirs. */
    private static void collectStatements(ParseTree tree, List<IfStmtContext> out) {
        if (tree instanceof IfStmtContext) {
            out.add((IfStmtContext) tree);
            return;
        }
        for (int i = 0; i < tree.getChildCount(); i++) {
            collectStatements(tree.getChild(i), out);
        }
    }
}
