/*
 * Mutable tally of node, value and error counts, each starting at zero.
 */
package app.utils.docsview;

public final class Counts {
    public int nodeCount;
    public int valueCount;
    public int errorCount;

    public Counts() {
        this.nodeCount = 0;
        this.valueCount = 0;
        this.errorCount = 0;
    }
}
