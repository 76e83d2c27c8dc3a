package t3.utils.data.importexport.sink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.tree.IndexCopy;

/**
 * Pasting copied indexes (the clipboard's IndexCopy entries) is refused where the target already
 * has an index of the same name.
 */
class IndexConflictCheckerTest {

    @Test
    void pasteOfAnExistingIndexNameIsRefused() {
        List<String> messages = new ArrayList<>();
        boolean allowed = new IndexConflictChecker().checkPasteConflicts(
                List.of(new IndexCopy(null, "shop", "items", "qty_1")), List.of("_id_", "qty_1"), messages::add);
        assertFalse(allowed);
        assertEquals("You are trying to paste an index which already exists:\n[qty_1]", messages.get(0));
    }
}
