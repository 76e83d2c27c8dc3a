package t3.utils.jsoneditor;

import t3.utils.extjson.JsonParser2;
import t3.utils.mongo.DocumentCodec;

/**
 * Reads JSON text (extended JSON and shell forms) into a value for the driver: a Document for an
 * object, a List for an array.
 */
public final class JsonEditorParser {

    private JsonEditorParser() {
    }

    public static Object parse(String json) throws JsonEditorException {
        try {
            if (JsonParser2.looksLikeArray(json)) {
                return DocumentCodec.toList(JsonParser2.parseArray(json, false));
            }
            return DocumentCodec.toDocument(JsonParser2.parse(json, false));
        } catch (JsonValidationException e) {
            throw new JsonEditorException(e.getMessage(), e);
        }
    }
}
