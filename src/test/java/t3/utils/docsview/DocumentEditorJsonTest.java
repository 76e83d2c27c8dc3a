package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.JsonWriteMode;
import t3.utils.extjson.JsonParser2;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The document editor of the collection tab: a document with a DBRef is written in shell form and
 * read back with the reference's id of the same type, so an update keeps the reference; an array of
 * sub-documents is written without the elements' indexes, so it reads back unchanged.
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
}
