/*
 * Accumulates trimmed, non-empty output text, adding a newline after each piece, and remembers the
 * status from the latest append, which toResult pairs with all the text.
 */
package t3.utils.shell.session;

/**
 * Collects shell output text together with the most recent shell status.
 */
public final class ShellOutputBuilder {
    private final StringBuilder buffer = new StringBuilder();

    ShellStatus outputType=null;

    ShellOutputBuilder() {

    }


    void appendResult(ShellOutput result) {
        appendText(result.getText(), result.getShellStatus());
    }

    void appendText(String s, ShellStatus type) {
        String text = s.trim();

        if (!text.isEmpty()) {
            buffer.append(text).append('\n');
        }

        // The status is updated even when the text is empty after trimming.
        outputType = type;
    }

    public ShellOutput toResult() {
        return new ShellOutput(buffer.toString(),outputType);
    }
}
