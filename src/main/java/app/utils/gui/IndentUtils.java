package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Indents and dedents the caret line or the selected lines of a text editor by one level of four
 * spaces.
 */
public final class IndentUtils {
    private static final String INDENT = "    ";

    private IndentUtils() {
    }

    public static void indentLine(StyledText text) {
        int line = text.getLineAtOffset(text.getCaretOffset());
        shift(text, line, line, true);
    }

    public static void dedentLine(StyledText text) {
        int line = text.getLineAtOffset(text.getCaretOffset());
        shift(text, line, line, false);
    }

    public static void indentSelection(StyledText text) {
        Point sel = text.getSelection();
        shift(text, text.getLineAtOffset(sel.x), lastLine(text, sel), true);
    }

    public static void dedentSelection(StyledText text) {
        Point sel = text.getSelection();
        shift(text, text.getLineAtOffset(sel.x), lastLine(text, sel), false);
    }

    /** A selection that ends at the start of a line does not include that line. */
    private static int lastLine(StyledText text, Point sel) {
        int last = text.getLineAtOffset(sel.y);
        if (sel.y > sel.x && text.getOffsetAtLine(last) == sel.y) {
            last--;
        }
        return last;
    }

    private static void shift(StyledText text, int first, int last, boolean indent) {
        for (int line = last; line >= first; line--) {
            int offset = text.getOffsetAtLine(line);
            if (indent) {
                text.replaceTextRange(offset, 0, INDENT);
            } else {
                String content = text.getLine(line);
                int n = 0;
                while (n < INDENT.length() && n < content.length() && content.charAt(n) == ' ') {
                    n++;
                }
                if (n == 0 && content.startsWith("\t")) {
                    n = 1;
                }
                text.replaceTextRange(offset, n, "");
            }
        }
    }
}
