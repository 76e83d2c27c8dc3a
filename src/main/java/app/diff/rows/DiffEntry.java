/*
 * Holds one comparison row: a DiffSide tag, the source and target collection configs, and a left
 * and right value, either of which may be null. The two configs are fixed at construction, while
 * the tag and both values can be replaced through setters. describeLeft and describeRight render
 * one side as database.collection/value for display.
 */
package app.diff.rows;

import app.compare.CollectionConfig;
import app.utils.document.DiffSide;

public class DiffEntry {

    private DiffSide document;
    private final CollectionConfig leftSide;
    private final CollectionConfig rightSide;
    private Object leftValue;
    private Object rightValue;

    public DiffEntry(DiffSide document, CollectionConfig leftSide, CollectionConfig rightSide, Object leftValue, Object rightValue) {
        this.document = document;
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }

    public DiffSide getDocument() {
        return document;
    }

    public void setDocument(DiffSide document) {
        this.document = document;
    }

    public CollectionConfig getLeftSide() {
        return leftSide;
    }

    public CollectionConfig getRightSide() {
        return rightSide;
    }

    public Object getLeftValue() {
        return leftValue;
    }

    public Object getRightValue() {
        return rightValue;
    }

    public void setLeftValue(Object leftValue) {
        this.leftValue = leftValue;
    }

    public void setRightValue(Object rightValue) {
        this.rightValue = rightValue;
    }

    public String describeLeft() {
        // String concatenation prints a null value as "null". With database shop, collection
        // orders and value 42 the result is shop.orders/42.
        return getLeftSide().getDatabaseName() + "." + getLeftSide().getCollectionName() + "/" + leftValue;
    }

    public String describeRight() {
        return getRightSide().getDatabaseName() + "." + getRightSide().getCollectionName() + "/" + rightValue;
    }
}
