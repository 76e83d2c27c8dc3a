package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * The aggregation editor's pipeline saved as a query, as its save menu places it, is listed among
 * the saved queries that its load button offers and gives back the same stages.
 */
class AggregationSavedQueryTest {

    @Test
    void savedPipelineLoadsBackItsStages() {
        AggregationHistoryItem query = new AggregationHistoryItem("db.getCollection(\"orders\").aggregate(\n    [\n"
                + "        {\n            \"$match\" : {qty:{$gt:1}}\n        },\n"
                + "        {\n            \"$sort\" : {qty:-1}\n        }\n    ]\n);\n", Instant.now()).createDefault();
        query.setName("big orders");
        query.setParentId(BookmarkManager.getRootId());
        assertTrue(BookmarkManager.placeOnTree(query, false));

        OpenTarget saved = BookmarkManager.networkManager.listResourcesIn(BookmarkManager.getRootId()).stream()
                .filter(item -> query.getId().equals(item.getId())).findFirst().orElseThrow();

        assertEquals(List.of(Document.parse("{$match: {qty: {$gt: 1}}}"), Document.parse("{$sort: {qty: -1}}")),
                AggregationComposite.parsePipeline(saved.getType()));
        BookmarkManager.deleteResource(saved);
    }
}
