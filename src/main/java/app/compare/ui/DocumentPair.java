/*
 * Holds a left and a right BSON document, either of which may be null, and reports which sides are
 * present and what their _id values are.
 */
package app.compare.ui;

import org.bson.Document;

public class DocumentPair {
    
    private final Document left;
    private final Document right;
    
    public DocumentPair(Document left, Document right) {
        this.left = left;
        this.right = right;
    }
    
    public Document getLeft() {
        return left;
    }
    
    public Document getRight() {
        return right;
    }
    
    /**
     * With both sides null, hasBoth, hasLeftOnly and hasRightOnly all return false; otherwise
     * exactly one of the three is true.
     */
    public boolean hasBoth() {
        return left != null && right != null;
    }
    
    public boolean hasLeftOnly() {
        return left != null && right == null;
    }
    
    public boolean hasRightOnly() {
        return left == null && right != null;
    }
    
    // Returns the _id of the left document, or null if there is none
    public Object getLeftId() {
        return left == null ? null : left.get("_id");
    }
    
    public Object getRightId() {
        return right == null ? null : right.get("_id");
    }
}
