package t3.utils.shell.parse.model;

import t3.utils.parser.IfStmtContext;

/**
 * One statement of a query text, with its parse tree and its range in that text.
 */
public class QueryNode {
    private final IfStmtContext expression;
    private final int startOffset;
    private final int endOffset;
    private final boolean collectionAccess;

    QueryNode(IfStmtContext expression, int startOffset, int endOffset, boolean collectionAccess) {
        this.expression = expression;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.collectionAccess = collectionAccess;
    }

    public IfStmtContext getExpression() {
        return expression;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /** The offset just after the statement's last character. */
    public int getEndOffset() {
        return endOffset;
    }

    boolean contains(int offset) {
        return offset >= startOffset && offset <= endOffset;
    }

    /** Whether the statement works on a collection, as db.orders.find() does. */
    boolean isCollectionAccess() {
        return collectionAccess;
    }
}
