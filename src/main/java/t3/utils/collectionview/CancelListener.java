package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Word-wise caret movement and selection in a query input box. A word is a run of letters,
 * digits, '_' and '$', so that field names and operators such as $gt count as one word.
 */
class CancelListener {

    final StyledText text;

    CancelListener(StyledText text) {
        this.text = text;
    }

    /** Selects the word around the caret. */
    void selectWordAtCursor() {
        String content = text.getText();
        int caret = text.getCaretOffset();
        int start = caret;
        int end = caret;
        while (start > 0 && isWordChar(content.charAt(start - 1))) {
            start--;
        }
        while (end < content.length() && isWordChar(content.charAt(end))) {
            end++;
        }
        text.setSelection(start, end);
    }

    void moveWordLeft() {
        text.setSelection(previousWordStart(text.getCaretOffset()));
    }

    void moveWordRight() {
        text.setSelection(nextWordEnd(text.getCaretOffset()));
    }

    /** Extends the selection, from its anchor, to the start of the word left of the caret. */
    void selectWordLeft() {
        int anchor = anchor();
        select(anchor, previousWordStart(text.getCaretOffset()));
    }

    /** Extends the selection, from its anchor, to the end of the word right of the caret. */
    void selectWordRight() {
        int anchor = anchor();
        select(anchor, nextWordEnd(text.getCaretOffset()));
    }

    private int anchor() {
        Point selection = text.getSelection();
        return text.getCaretOffset() == selection.x ? selection.y : selection.x;
    }

    private void select(int anchor, int caret) {
        text.setSelectionRange(anchor, caret - anchor);
        text.showSelection();
    }

    private int previousWordStart(int offset) {
        String content = text.getText();
        int position = offset;
        while (position > 0 && !isWordChar(content.charAt(position - 1))) {
            position--;
        }
        while (position > 0 && isWordChar(content.charAt(position - 1))) {
            position--;
        }
        return position;
    }

    private int nextWordEnd(int offset) {
        String content = text.getText();
        int position = offset;
        while (position < content.length() && !isWordChar(content.charAt(position))) {
            position++;
        }
        while (position < content.length() && isWordChar(content.charAt(position))) {
            position++;
        }
        return position;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }
}
