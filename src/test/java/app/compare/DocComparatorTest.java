package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.compare.ui.DocumentPair;
import app.compare.ui.DocumentResult;
import app.utils.document.DiffSide;

/**
 * Data compare of two versions of a document: changed fields mark the pair, except where ignored.
 */
class DocComparatorTest {

    private static DocComparator comparator(boolean numbersEqual) {
        return new DocComparator(new ComparisonConfig(new CollectionConfig(null, "shop", "orders", null, null),
                new CollectionConfig(null, "shop", "orders_copy", null, null), true, null, FieldMode.ALL_FIELDS, null,
                null, 1000, numbersEqual, false, 0.0));
    }

    @Test
    void changedFieldMarksThePairUnlessIgnored() {
        DocumentPair pair = new DocumentPair(new Document("_id", 1).append("qty", 5).append("name", "pen"),
                new Document("_id", 1).append("qty", 6).append("name", "pen"));

        DocumentResult result = comparator(false).compare(pair, null, null);

        assertTrue(result.isDiffering());
        assertEquals(DiffSide.DIFFERING_SOURCE_SIDE, result.getLeft().getChild("qty").getDiffSide());
        assertEquals(DiffSide.DIFFERING_TARGET_SIDE, result.getRight().getChild("qty").getDiffSide());
        assertEquals(DiffSide.IDENTICAL, result.getLeft().getChild("name").getDiffSide());

        FieldMatchList ignored = new FieldMatchList();
        ignored.addMatch(new FieldMatch("qty", MatchType.ABSOLUTE_PATH));
        assertFalse(comparator(false).compare(pair, null, ignored).isDiffering());
    }

    @Test
    void numberTypesCountOnlyWhenAskedAndOneSidedDocumentsDiffer() {
        DocumentPair intAndDouble = new DocumentPair(new Document("_id", 1).append("qty", 1), new Document("_id", 1).append("qty", 1.0));
        assertTrue(comparator(false).compare(intAndDouble, null, null).isDiffering());
        assertFalse(comparator(true).compare(intAndDouble, null, null).isDiffering());

        DocumentResult sourceOnly = comparator(false).compare(new DocumentPair(new Document("_id", 2), null), null, null);
        assertTrue(sourceOnly.isDiffering());
        assertEquals(DiffSide.SOURCE_ONLY_SOURCE_SIDE, sourceOnly.getLeft().getChild("_id").getDiffSide());
        assertEquals(DiffSide.SOURCE_ONLY_TARGET_SIDE, sourceOnly.getRight().getDiffSide());
    }
}
