package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of one window of result rows, starting at a given index of the whole result, that
 * paged views read their pages from. Ranges are given as a first index and a row count.
 */
public class ConnectionDialogHost {

    /** The page sizes offered to the user, in ascending order. */
    public static final int[] pageSizes = {10, 20, 50, 100, 200, 500, 1000};

    private final List documents = new ArrayList();
    private int firstIndex;
    private int total = -1;

    /** Replaces the cached rows by these, the first one being at firstIndex of the result. */
    public synchronized void setDocuments(List documents, int firstIndex) {
        this.documents.clear();
        this.documents.addAll(documents);
        this.firstIndex = firstIndex;
    }

    /** Replaces the cached rows by a page of a result of total rows, its first row at firstIndex. */
    public synchronized void setData(List documents, int firstIndex, int total) {
        setDocuments(documents, firstIndex);
        this.total = total;
    }

    public synchronized List getDocuments() {
        return new ArrayList(documents);
    }

    public synchronized void clear() {
        documents.clear();
        firstIndex = 0;
        total = -1;
    }

    public synchronized int getFirstIndex() {
        return firstIndex;
    }

    /** Index of the last row of the result where its total is known, else of the last cached row. */
    public synchronized int getLastIndex() {
        return total >= 0 ? total - 1 : lastCachedIndex();
    }

    /** Index of the last cached row; firstIndex - 1 when nothing is cached. */
    private int lastCachedIndex() {
        return firstIndex + documents.size() - 1;
    }

    public synchronized boolean containsRange(int first, int count) {
        return !documents.isEmpty() && first >= firstIndex && first + count - 1 <= lastCachedIndex();
    }

    /** How many of the rows first .. first + count - 1 are cached. */
    public synchronized int getCachedCount(int first, int count) {
        int from = Math.max(first, firstIndex);
        int to = Math.min(first + count - 1, lastCachedIndex());
        return Math.max(0, to - from + 1);
    }

    /** How many of the rows first .. first + count - 1 are not cached. */
    public synchronized int getMissingCount(int first, int count) {
        return count - getCachedCount(first, count);
    }

    /** How far into the result the cached rows reach: the index after the last cached row. */
    public synchronized int size() {
        return lastCachedIndex() + 1;
    }

    /** Replaces a cached row by another, at the same index. */
    public synchronized void replace(Object oldDocument, Object newDocument) {
        int i = documents.indexOf(oldDocument);
        if (i >= 0) {
            documents.set(i, newDocument);
        }
    }

    /** Removes a deleted row; the rows after it move up one index, as in the result. */
    public synchronized void remove(Object document) {
        documents.remove(document);
    }

    /** The cached rows of first .. first + count - 1. */
    public synchronized List getRange(int first, int count) {
        int from = Math.max(first, firstIndex) - firstIndex;
        int to = Math.min(first + count - 1, lastCachedIndex()) - firstIndex + 1;
        if (from >= to) {
            return new ArrayList();
        }
        return new ArrayList(documents.subList(from, to));
    }
}
