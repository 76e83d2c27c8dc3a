package t3.utils.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.query.model.ParsedQuery;

/**
 * The SQL tab's statements as it parses them at the cursor: a SELECT becomes a find on its
 * collection, and a statement that is not SQL fails to parse.
 */
class SqlQueryTest {

    @Test
    void selectBecomesAFindAndNonSqlFailsToParse() {
        ParsedQuery query = (ParsedQuery) CollectionView.parse("select item, qty from orders where qty > 3").statementAt(0).getQuery();

        assertEquals("orders", query.getCollectionName());
        assertEquals(new Document("qty", new Document("$gt", 3)), query.getFilter());
        assertThrows(RuntimeException.class, () -> CollectionView.parse("selec item frm orders").statementAt(0));
    }
}
