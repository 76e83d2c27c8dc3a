package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonValidator;

/**
 * The collection tab's insert and delete dialogs: an array of documents passes the insert check,
 * and a blank delete query is refused rather than read as "all documents".
 */
class DocumentDialogsCheckTest {

    @Test
    void insertTakesArrayAndDeleteRefusesBlankQuery() throws Exception {
        Field field = ArchiveSourcePage.class.getDeclaredField("VALIDATOR");
        field.setAccessible(true);
        JsonValidator validator = (JsonValidator) field.get(null);
        assertTrue(validator.validateJson("[{\"_id\": 6}, {\"_id\": 7}]", true));
        assertThrows(JsonValidationException.class, () -> JsonParser2.parse("", true));
    }
}
