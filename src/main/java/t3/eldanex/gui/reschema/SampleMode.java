/*
 * Sampling modes; MergedCollectionNode.fetch adds stages for RANDOM, LAST, FIRST, QUICK.
 */
package t3.eldanex.gui.reschema;

public enum SampleMode {
    QUICK,
    FULL,
    FIRST,
    LAST,
    RANDOM,
    DO_NOT_SCAN
}
