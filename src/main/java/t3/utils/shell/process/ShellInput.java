package t3.utils.shell.process;

/**
 * A piece of script sent to the shell in one go: its text, the line it starts on in the editor,
 * whether it runs on its own, whether its output is shown, and whether it ends the batch.
 */
public class ShellInput {
    private final String text;
    private final int line;
    private final boolean separate;
    private final boolean showOutput;
    private final boolean last;

    /** A single raw command, such as a typed helper or a print of a message. */
    public ShellInput(String text, boolean showOutput, boolean last) {
        this(text, 1, true, showOutput, last);
    }

    public ShellInput(String text, int line, boolean separate, boolean showOutput, boolean last) {
        this.text = text;
        this.line = line;
        this.separate = separate;
        this.showOutput = showOutput;
        this.last = last;
    }

    public String getText() {
        return text;
    }

    public int getLine() {
        return line;
    }

    /** Whether this input ends the batch it belongs to. */
    public boolean isLast() {
        return last;
    }
}
