package app.compare.ui;

import app.diff.rows.DiffEntry;
import app.utils.document.Collection2;

/**
 * One compared entry of a page of differences: the entry and the trees of its two documents, whose
 * nodes are paired and marked with their diff side; a side the document is missing from holds an
 * empty placeholder, and both are null when neither document exists.
 */
public class DocumentResult {

    private final DiffEntry entry;
    private final Collection2 left;
    private final Collection2 right;
    private final boolean differing;

    public DocumentResult(DiffEntry entry, Collection2 left, Collection2 right, boolean differing) {
        this.entry = entry;
        this.left = left;
        this.right = right;
        this.differing = differing;
    }

    public DiffEntry getEntry() {
        return entry;
    }

    public Collection2 getLeft() {
        return left;
    }

    public Collection2 getRight() {
        return right;
    }

    /** Whether the documents differ in a field that is not ignored. */
    public boolean isDiffering() {
        return differing;
    }
}
