package t3.utils.shell.command.parse;

import org.antlr.v4.runtime.Token;

import t3.utils.parser.IfStmtContext;
import t3.utils.parser.ScriptLexer;

/**
 * One top-level statement of a shell command: its parse tree, its character range and first line
 * in the command text, and whether it must be sent to the shell on its own.
 */
public class Statement {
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

    static boolean isCode(Token token) {
        return token.getChannel() == Token.DEFAULT_CHANNEL && token.getType() != Token.EOF
                && token.getType() != ScriptLexer.SEMI;
    }
}
