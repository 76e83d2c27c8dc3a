package t3.utils.json;

import org.bson.Document;

import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;

/**
 * Reads the JSON text of filters and updates that users type into driver documents.
 */
public final class JsonDocuments {

    private JsonDocuments() {
    }

    /** The filter of the text; a blank text gives the empty filter that matches every document. */
    public static Document toDocument(String json) throws JsonValidationException {
        return DocumentCodec.toDocument(JsonParser2.parse(json, false, true));
    }

    /** The update document of the text; in strict mode a key given twice is an error. */
    public static Document toUpdateDocument(String json, boolean strict) throws JsonValidationException {
        return DocumentCodec.toDocument(JsonParser2.parse(json, strict));
    }
}
