/*
 * Names one collection's pair of history tables, with equality and hash based on the collection
 * name alone.
 */
package app.sync;

import java.util.Objects;

class CollectionMapping {
    String collectionName;
    String summaryTable;
    String collectionTable;

    public CollectionMapping(String collectionName, String collectionTable, String summaryTable) {
        this.collectionName = collectionName;
        this.collectionTable = collectionTable;
        this.summaryTable = summaryTable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionMapping that = (CollectionMapping) o;
        // Because only the name counts, a HashSet keeps the first mapping added for a name and
        // drops later ones with other tables. collectionName must be non-null here.
        return collectionName.equals(that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectionName);
    }
}
