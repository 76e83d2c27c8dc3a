/*
 * Orders DiffEntry rows by the text of their values, for DiffCollector.getAllSorted.
 */
package app.diff.compare;

import java.util.Comparator;

import app.diff.rows.DiffEntry;

class DiffRowComparator implements Comparator<DiffEntry> {
    final DiffCollector collector;

    DiffRowComparator(DiffCollector collector) {
        this.collector = collector;
    }

    /**
     * Joins each row's left and right value strings, skipping nulls, and compares the results
     * lexicographically. Values 1 and 23 give "123", as do 12 and 3, so those rows tie, and "10"
     * sorts before "9".
     */
    public int compareRows(DiffEntry r1, DiffEntry r2) {
        String leftSide = "";
        if (r1.getLeftValue() != null) leftSide += r1.getLeftValue().toString();
        if (r1.getRightValue() != null) leftSide += r1.getRightValue().toString();
        String rightSide = "";
        if (r2.getLeftValue() != null) rightSide += r2.getLeftValue().toString();
        if (r2.getRightValue() != null) rightSide += r2.getRightValue().toString();

        return leftSide.compareTo(rightSide);
    }

    @Override
    public int compare(DiffEntry o1, DiffEntry o2) {
        return compareRows(o1, o2);
    }
}
