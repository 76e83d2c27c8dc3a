package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import t3.utils.query.model.ParsedQuery;

/**
 * The query code tab writes the collection tab's whole find as MongoDB Shell code: filter,
 * projection, sort, skip and limit.
 */
class QueryCodeTest {

    @Test
    void shellCodeCarriesTheWholeFind() throws Exception {
        ParsedQuery query = ParsedQuery.of("shop", "orders")
                .withQueryAndProjection("{\"qty\": {\"$gt\": 2}}", "{\"item\": 1}").withSort("{\"qty\": -1}").withSkip(1).withLimit(2);
        assertEquals("use shop;\n\ndb.getCollection(\"orders\").find({\"qty\": {\"$gt\": 2}}, {\"item\": 1}).sort({\"qty\": -1}).skip(1).limit(2);\n",
                LanguageRegistry.findByName("MongoDB Shell").generate(query));
    }
}
