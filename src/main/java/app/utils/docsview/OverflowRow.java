package app.utils.docsview;

import app.utils.document.DocumentNode;

/**
 * The "(n more...)" row under a tree node with more children than are shown; double-clicking it
 * shows the next batch.
 */
public class OverflowRow {

    /** How many children are shown at first, and how many more each loadMore adds. */
    static final int BATCH_SIZE = 50;

    private final DocumentNode parent;
    private int limit = BATCH_SIZE;
    private DocumentNode lastVisible;

    public OverflowRow(DocumentNode parent) {
        this.parent = parent;
    }

    public int getLimit() {
        return limit;
    }

    public void setLastVisible(DocumentNode lastVisible) {
        this.lastVisible = lastVisible;
    }

    /** The last child shown before this row, which stays selected after more are loaded. */
    public DocumentNode getNodeToSelect() {
        return lastVisible;
    }

    public DocumentNode getParentNode() {
        return parent;
    }

    public DocumentNode getParent() {
        return parent;
    }

    public int getRemainingCount() {
        return Math.max(0, parent.childCount() - limit);
    }

    public void loadMore() {
        limit += BATCH_SIZE;
    }
}
