package t3.utils.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.query.model.ParsedQuery;

/**
 * The query code tab writes the collection tab's whole find: filter, projection, sort, skip and
 * limit, in the shell's syntax for the shell and as extended JSON for the drivers' loaders.
 */
class QueryCodeTest {

    private static ParsedQuery query() throws Exception {
        return ParsedQuery.of("shop", "orders")
                .withQueryAndProjection("{qty: {$gt: 2}, d: {$gte: ISODate('2024-01-01T00:00:00Z')}}", "{item: 1}").withSort("{qty: -1}").withSkip(1).withLimit(2);
    }

    @Test
    void shellCodeCarriesTheWholeFindInShellSyntax() throws Exception {
        assertEquals("use shop;\n\ndb.getCollection(\"orders\").find({ \"qty\" : { \"$gt\" : NumberInt(2) }, \"d\" : { \"$gte\" : ISODate(\"2024-01-01T00:00:00.000Z\") } }, "
                + "{ \"item\" : NumberInt(1) }).sort({ \"qty\" : NumberInt(-1) }).skip(1).limit(2);\n",
                LanguageRegistry.findByName("MongoDB Shell").generate(query()));
    }

    @Test
    void driverCodeCarriesTheWholeFindAsExtendedJson() throws Exception {
        String code = LanguageRegistry.findByName("Python").generate(query());
        assertTrue(code.contains("query = loads(\"{\\\"qty\\\": {\\\"$gt\\\": 2}, \\\"d\\\": {\\\"$gte\\\": {\\\"$date\\\": \\\"2024-01-01T00:00:00Z\\\"}}}\")\n"
                + "cursor = collection.find(query, projection=loads(\"{\\\"item\\\": 1}\"), sort=list(loads(\"{\\\"qty\\\": -1}\").items()), skip=1, limit=2)"), code);
    }
}
