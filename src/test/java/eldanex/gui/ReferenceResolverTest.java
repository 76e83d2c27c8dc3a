package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.Triple;
import app.utils.document.DocumentNode;
import t3.utils.mongo.DocumentCodec;

/**
 * Follow Reference on a DBRef field: the referenced id and collection are read from the field; a
 * reference without a database resolves against the view's database.
 */
class ReferenceResolverTest {

    @Test
    void dbRefFieldGivesItsTarget() {
        DocumentNode cust = DocumentCodec.fromDocument(new Document("_id", 1).append("cust", new DBRef("customers", 100)))
                .getChildren().get(1);
        Triple<Object, String, String> target = new ReferenceResolver().resolve(cust);
        assertEquals(100, target.first);
        assertNull(target.second);
        assertEquals("customers", target.third);
    }
}
