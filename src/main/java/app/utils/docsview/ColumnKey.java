/*
 * A value key that pairs a view path with a sort column so that the pair can serve as a hash key.
 * Both parts are checked non-null when the key is built. Equality compares the path with equals
 * and the column by identity.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;

import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.StateMap;

class ColumnKey {
    final DocumentViewPath view;
    final SortColumn column;

    public ColumnKey(final StateMap stateMap) {
        this(stateMap.getOwner().getPath(), stateMap.getSortColumn());
    }

    public ColumnKey(final DocumentViewPath view, final SortColumn column) {
        Preconditions.checkNotNull(view);
        Preconditions.checkNotNull(column);
        this.column = column;
        this.view = view;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ColumnKey key = (ColumnKey)o;
        return this.view.equals(key.view) && this.column == key.column;
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the usual multiplier of 31. Keys that are equal share both
        // parts, so they get the same hash.
        return 31 * this.view.hashCode() + this.column.hashCode();
    }
}
