/*
 * Holds a selection of copied tree items sorted into one list per kind and answers which kinds it
 * contains. Each has and contains method tests a single list for emptiness, getSources merges the
 * node lists, and toString names the first non-empty kind, in a fixed order, as a label.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.utils.TextUtils;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexCopy;

public class DatabaseSelection {
    boolean hasRoot = false;

    /**
     * Copied databases are stored here, as containsDatabases relies on; the other lists are raw
     * and take whatever the copying code adds.
     */
    LinkedList<DatabaseNode> collections = new LinkedList<>();
    List collectionList = new ArrayList();

    /**
     * Holds IndexCopy entries, handed out unchecked by getIndexes; getSources does not include
     * this list.
     */
    List indexes = new ArrayList();

    List buckets = new ArrayList();
    List views = new ArrayList();
    List systemCollections = new ArrayList();

    /**
     * True only when all six lists are empty; hasRoot plays no part.
     */
    boolean isEmpty() { return collections.isEmpty() && collectionList.isEmpty() && buckets.isEmpty()
    		&& views.isEmpty() && systemCollections.isEmpty() && indexes.isEmpty(); }
    boolean hasCollections() { return !collections.isEmpty(); }
    boolean hasCollectionList() { return !collectionList.isEmpty(); }
    boolean hasBuckets() { return !buckets.isEmpty(); }
    boolean hasViews() { return !views.isEmpty(); }
    boolean hasSystemCollections() { return !systemCollections.isEmpty(); }
    boolean hasIndexes() { return !indexes.isEmpty(); }

    /** Copied databases are kept in the collections list. */
    boolean containsDatabases() { return hasCollections(); }
    boolean containsCollections() { return hasCollectionList(); }
    boolean containsBuckets() { return hasBuckets(); }
    boolean containsViews() { return hasViews(); }
    boolean containsSystemCollections() { return hasSystemCollections(); }
    boolean containsIndexes() { return hasIndexes(); }

    /**
     * The copied nodes of every kind, which tell the connections the clipboard was copied from.
     */
    List<ConnectionNode2> getSources() {
        List<ConnectionNode2> sources = new ArrayList<>();
        // Copied indexes are IndexCopy entries, not tree nodes, so they are left out.
        for (List list : new List[] {collections, collectionList, buckets, views, systemCollections}) {
            sources.addAll(list);
        }
        return sources;
    }

    /**
     * Empties only the databases list; every other kind keeps its entries.
     */
    public void clearCollections() {
    	collections.clear();
    }
    
    @Override
    public String toString() {
        // The first non-empty list decides the label, so a mixed selection reports only the
        // earliest kind. For example, two buckets plus one view pass "Bucket" and false to
        // pluralize and never mention the view.
        if (hasCollections()) return "Collections/Views/Buckets";
        if (hasCollectionList()) return TextUtils.pluralize("Collection", collectionList.size() == 1);
        if (hasBuckets()) return TextUtils.pluralize("Bucket", buckets.size() == 1);
        if (hasViews()) return TextUtils.pluralize("View", views.size() == 1);
        if (hasSystemCollections()) return TextUtils.pluralize("System Collection", systemCollections.size() == 1);
        // Indexes spell out both forms here instead of using pluralize; with every list empty the
        // label is an empty string.
        if (hasIndexes()) return indexes.size() == 1 ? "Index" : "Indexes";
        return "";
    }

    /**
     * Returns the raw list itself through an unchecked conversion, so changes to the result change
     * this selection.
     */
    public List<IndexCopy> getIndexes() {
        return indexes;
    }
    
}
