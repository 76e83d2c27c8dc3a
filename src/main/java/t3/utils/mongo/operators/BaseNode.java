package t3.utils.mongo.operators;

/**
 * The text of a completion proposal as rewritten by a proposal rewriter, with the caret offset
 * within it and the position that the caret moves to.
 */
public class BaseNode {
    private final String text;
    private final int start;
    private final int end;

    public BaseNode(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
