package app.compare;

import org.bson.Document;

import app.compare.ui.DocumentPair;
import app.compare.ui.DocumentResult;
import app.diff.rows.DiffEntry;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;
import t3.compare.DocumentComparator;
import t3.utils.mongo.DocumentCodec;

/**
 * Compares the two documents of one entry of a comparison under its config: reads a document of a
 * side by _id and builds the paired, marked trees of both documents.
 */
public class DocComparator {

    private final ComparisonConfig config;

    public DocComparator(ComparisonConfig config) {
        this.config = config;
    }

    /** The document with this _id in the side's collection, or null when there is none. */
    public Document fetchDocument(Object id, CollectionConfig side, Connection2 connection) {
        if (id == null) {
            return null;
        }
        return connection.getMongoClient().getDatabase(side.getDatabaseName())
                .getCollection(side.getCollectionName()).find(new Document("_id", id)).first();
    }

    /**
     * Builds the trees of both documents and marks their fields; a difference in an ignored field
     * does not make the pair differ.
     */
    public DocumentResult compare(DocumentPair pair, DiffEntry entry, FieldMatchList ignoredFields) {
        Collection2 left = pair.getLeft() == null ? null : DocumentCodec.fromDocument(pair.getLeft());
        Collection2 right = pair.getRight() == null ? null : DocumentCodec.fromDocument(pair.getRight());
        boolean differing;
        if (pair.hasBoth()) {
            new DocumentComparator(!config.isNumbersEqual()).findDifferences(left, right);
            differing = hasDifference(left, ignoredFields) || hasDifference(right, ignoredFields);
            left.setMatchMode2(differing ? DiffSide.DIFFERING_SOURCE_SIDE : DiffSide.IDENTICAL);
            right.setMatchMode2(differing ? DiffSide.DIFFERING_TARGET_SIDE : DiffSide.IDENTICAL);
        } else if (left != null) {
            // The missing side gets an empty placeholder, so both trees keep one row per entry.
            markAll(left, DiffSide.SOURCE_ONLY_SOURCE_SIDE);
            right = new Collection2();
            right.setMatchMode2(DiffSide.SOURCE_ONLY_TARGET_SIDE);
            differing = true;
        } else if (right != null) {
            markAll(right, DiffSide.TARGET_ONLY_TARGET_SIDE);
            left = new Collection2();
            left.setMatchMode2(DiffSide.TARGET_ONLY_SOURCE_SIDE);
            differing = true;
        } else {
            return new DocumentResult(entry, null, null, false);
        }
        left.setOwner(right);
        right.setOwner(left);
        return new DocumentResult(entry, left, right, differing);
    }

    private static boolean hasDifference(Collection2 root, FieldMatchList ignoredFields) {
        for (DocumentNode child : root.getChildren()) {
            if (child.getDiffSide() != DiffSide.IDENTICAL
                    && (ignoredFields == null || !ignoredFields.matchesPath(child.getKey()))) {
                return true;
            }
        }
        return false;
    }

    private static void markAll(Collection2 root, DiffSide side) {
        root.setMatchMode2(side);
        for (DocumentNode child : root.getChildren()) {
            child.setMatchMode2(side);
        }
    }
}
