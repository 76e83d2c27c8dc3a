package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.JsonWriteMode;
import app.utils.JsonWriterOptions;
import app.utils.document.Collection2;
import t3.compare.DocumentComparator;
import t3.utils.export.ExportFormat;
import t3.utils.extjson.JsonParser2;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The document editor of the collection tab: a document with a DBRef is written in shell form and
 * read back with the reference's id of the same type, so an update keeps the reference; an array of
 * sub-documents is written without the elements' indexes, so it reads back unchanged, and so does a
 * binary of a user-defined subtype that the JSON format writes; a whole-number
 * double is written with its point and a negative zero with its sign, so an unchanged edit finds
 * no change; a 64-bit integer as the shell writes it, Long("4"), reads back as one.
 */
class DocumentEditorJsonTest {

    @Test
    void dbRefKeepsItsIdThroughTheEditor() throws Exception {
        Document order = new Document("_id", 2).append("cust", new DBRef("customers", 101));
        String json = new JsonFormatter().withDefaultFormat().write(DocumentCodec.fromDocument(order), JsonWriteMode.NONE).text;
        Document edited = DocumentCodec.toDocument(new JsonParser2().parse(json, true));
        assertEquals(101, ((DBRef) edited.get("cust")).getId());
    }

    @Test
    void dbRefInShellSyntaxIsRead() throws Exception {
        DBRef ref = (DBRef) DocumentCodec.toDocument(new JsonParser2().parse("{ cust: DBRef(\"customers\", 101, \"shop\") }", true)).get("cust");
        assertEquals(new DBRef("shop", "customers", 101), ref);
    }

    @Test
    void arrayOfSubDocumentsReadsBackUnchanged() throws Exception {
        Document order = new Document("_id", 103).append("lines", List.of(new Document("sku", "a").append("n", 1), new Document("sku", "b")));
        String json = new JsonFormatter().withDefaultFormat().write(DocumentCodec.fromDocument(order), JsonWriteMode.NONE).text;
        assertEquals(order, DocumentCodec.toDocument(new JsonParser2().parse(json, true)));
    }

    @Test
    void binaryOfAUserDefinedSubtypeReadsBackFromJson() throws Exception {
        Document file = new Document("_id", 104).append("data", new Binary((byte) 0x80, new byte[] { 1, 2 }));
        String json = new JsonFormatter().withFormat(ExportFormat.JSON).write(DocumentCodec.fromDocument(file), JsonWriteMode.NONE).text;
        assertEquals(file, DocumentCodec.toDocument(new JsonParser2().parse(json, true)));
    }

    @Test
    void wholeNumberDoubleKeepsItsType() throws Exception {
        Collection2 document = DocumentCodec.fromDocument(new Document("_id", 105).append("price", 150.0));
        // as DocsViewBase.openDocumentEditor writes it and ViewContext.updateFromJsonAsync reads it back
        Collection2 edited = JsonParser2.parseLenient(new ViewContext(null).formatNode(document, JsonWriterOptions.NONE), false, true, true);
        assertFalse(new DocumentComparator(true).findDifferences(document, edited));
    }

    @Test
    void negativeZeroKeepsItsSign() throws Exception {
        Collection2 document = DocumentCodec.fromDocument(new Document("_id", 7).append("t", -0.0));
        // as DocsViewBase.openDocumentEditor writes it and ViewContext.updateFromJsonAsync reads it back
        Collection2 edited = JsonParser2.parseLenient(new ViewContext(null).formatNode(document, JsonWriterOptions.NONE), false, true, true);
        assertFalse(new DocumentComparator(true).findDifferences(document, edited));
    }

    @Test
    void longAsTheShellWritesItIsRead() throws Exception {
        Collection2 edited = JsonParser2.parseLenient("{ \"stock\" : Long(\"4\") }", false, true, true);
        assertEquals(4L, DocumentCodec.toDocument(edited).get("stock"));
    }
}
