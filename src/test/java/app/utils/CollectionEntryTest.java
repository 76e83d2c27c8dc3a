package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.mongo.DocumentCodec;
import t3.utils.sqlexport.model.ColumnDef;

/**
 * The masking tab offers a field for every field found in its sample, however few documents
 * the sample holds.
 */
class CollectionEntryTest {

    @Test
    void everyFieldOfTheSampleGetsAColumn() {
        ColumnDef table = CollectionEntry.createColumns("items", List.of(
                DocumentCodec.fromDocument(new Document("_id", 1).append("name", "pen").append("price", 2.5)),
                DocumentCodec.fromDocument(new Document("_id", 2).append("email", "x@y.z"))), true, true, true);

        assertEquals(List.of("_id", "name", "price", "email"), table.getColumns().stream().map(ColumnDef::getName).toList());
    }
}
