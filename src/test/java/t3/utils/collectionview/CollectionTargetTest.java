package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A collection tab's find query: a query that names no projection or sort, such as the default
 * query a new tab opens with, hands empty boxes to the tab.
 */
class CollectionTargetTest {

    @Test
    void queryWithoutProjectionOrSortGivesEmptyBoxes() {
        CollectionTarget query = new CollectionTarget("{}");
        assertEquals("{}", query.getQuery());
        assertEquals("", query.getProjection());
        assertEquals("", query.getSort());
    }
}
