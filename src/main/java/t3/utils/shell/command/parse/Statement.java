package t3.utils.shell.command.parse;

import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.Token;

import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ScriptLexer;

/**
 * One top-level statement of a shell command: its parse tree, its character range and first line
 * in the command text, and whether it must be sent to the shell on its own.
 */
public class Statement {
    private static final Set<String> SHELL_HELPERS = Set.of("use", "show", "it", "exit", "quit");

    private final IfStmtContext context;
    private final int start;
    private final int end;
    private final int line;
    private final boolean standalone;

    Statement(IfStmtContext context, int start, int end, int line, boolean standalone) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.line = line;
        this.standalone = standalone;
    }

    public IfStmtContext getContext() {
        return context;
    }

    /** The offset of the statement's first character in the command text. */
    public int getStart() {
        return start;
    }

    /** The offset just after the statement's last character in the command text. */
    public int getEnd() {
        return end;
    }

    /** The 1-based line on which the statement starts. */
    public int getLine() {
        return line;
    }

    /**
     * Whether the statement is a shell helper such as "use test" or "show dbs", which is not
     * JavaScript and so cannot share a batch with other statements.
     */
    public boolean isStandalone() {
        return standalone;
    }

    /** Whether the statement starts with a collection of db, as db.orders or db.getCollection("x"). */
    public boolean isCollectionAccess() {
        return FindCall.target(FindCall.textOf(context)) != null;
    }

    /** Whether the code tokens of a statement start a shell helper such as "show dbs" or "it". */
    static boolean isShellHelper(List<Token> code) {
        if (code.isEmpty() || code.get(0).getType() != ScriptLexer.IDENTIFIER
                || !SHELL_HELPERS.contains(code.get(0).getText())) {
            return false;
        }
        if (code.size() == 1) {
            return true;
        }
        Token next = code.get(1);
        return next.getLine() == code.get(0).getLine()
                && (next.getType() == ScriptLexer.IDENTIFIER || next.getType() == ScriptLexer.STRING
                        || next.getType() == ScriptLexer.NUMBER);
    }

    static boolean isCode(Token token) {
        return token.getChannel() == Token.DEFAULT_CHANNEL && token.getType() != Token.EOF
                && token.getType() != ScriptLexer.SEMI;
    }
}
