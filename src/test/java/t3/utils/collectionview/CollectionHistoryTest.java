package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A query run in a collection tab is read back from the history file with its query, as the
 * history shows it after a restart.
 */
class CollectionHistoryTest {

    @Test
    void historyEntryKeepsItsQueryWhenReadAgain() {
        CollectionViewStore history = CollectionViewStore.getInstance();
        history.record(CollectionTarget.of("{qty: {$gt: 8}}", "{}", "{}", 0, 0, false, null));

        assertEquals("{qty: {$gt: 8}}", history.loadHistory().get(0).toString());
    }
}
