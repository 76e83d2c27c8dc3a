package t3.utils.validation;

import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;

/**
 * Checks the query, projection and sort texts of a find before they are run; a blank text is
 * valid and means none.
 */
public class JsonValidator {

    public static void validateDocument(String json) throws JsonValidationException {
        JsonParser2.parse(json, false, true);
    }
}
