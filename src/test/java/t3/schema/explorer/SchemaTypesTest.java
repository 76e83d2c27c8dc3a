package t3.schema.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.mongo.DocumentCodec;
import t3.utils.scan.SchemaScanner;

/**
 * A scanned field takes the types its documents hold, as the schema explorer's Type column shows
 * them: a field of one type that one, a field of mixed types each of them.
 */
class SchemaTypesTest {

    @Test
    void scannedFieldsKeepTheTypesOfTheirDocuments() {
        Collection2 schema = SchemaScanner.merge(List.of(
                DocumentCodec.fromDocument(new Document("name", "pen").append("mixed", 5)),
                DocumentCodec.fromDocument(new Document("name", "cup").append("mixed", "five"))), false);

        assertEquals(List.of(FieldType.STRING), types(schema, "name"));
        assertEquals(2, types(schema, "mixed").size());
        assertEquals(true, types(schema, "mixed").containsAll(List.of(FieldType.NUMBER_INT, FieldType.STRING)));
    }

    private static List<FieldType> types(Collection2 schema, String field) {
        DocumentNode node = (DocumentNode) schema.getChild(field);
        return SqlColumnMapping.getWeightedTypes(node).stream().map(e -> e.getKey()).toList();
    }
}
