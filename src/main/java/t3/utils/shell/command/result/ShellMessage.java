package t3.utils.shell.command.result;

/**
 * A message of the shell in the result view, such as an error that an input raised.
 */
public class ShellMessage {

    private final String text;
    private final boolean error;

    public ShellMessage(String text, boolean error) {
        this.text = text;
        this.error = error;
    }

    public String getText() {
        return text;
    }

    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return text;
    }
}
