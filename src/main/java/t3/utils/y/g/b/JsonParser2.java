package t3.utils.y.g.b;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;

/**
 * Reads the JSON text that users type for new documents, one document or an array of them, into
 * document nodes with the parser of {@link t3.utils.extjson.JsonParser2}.
 */
public class JsonParser2 {

    /** Whether the text holds an array rather than a single document. */
    public boolean isArray(String json) {
        return t3.utils.extjson.JsonParser2.looksLikeArray(json);
    }

    public Collection2 parseDocument(String json, boolean strict) throws JsonValidationException {
        return t3.utils.extjson.JsonParser2.parse(json, strict);
    }

    /** The documents of a JSON array; an element that is not an object gives null. */
    public List<Collection2> parseArray(String json, boolean strict) throws JsonValidationException {
        ArrayField array = t3.utils.extjson.JsonParser2.parseArray(json, strict);
        List<Collection2> documents = new ArrayList<>();
        for (DocumentNode element : array.getChildren()) {
            documents.add(element instanceof Database ? DocumentCodec.fromDocument(DocumentCodec.toDocument((Database) element)) : null);
        }
        return documents;
    }
}
