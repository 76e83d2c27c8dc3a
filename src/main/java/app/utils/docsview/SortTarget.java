/*
 * A contract for objects whose sort order can be read, stored, checked and applied, including to a
 * document list.
 */
package app.utils.docsview;

import app.utils.document.DocumentList;

public interface SortTarget {
    SortOrder getSortState();

    void setSortState(SortOrder sort);

    boolean isSorted();

    void applySort(SortOrder sort);

    void applyDocumentSort(DocumentList list);
}
