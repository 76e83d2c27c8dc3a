package t3.utils.jsoneditor;

/**
 * JSON text that could not be read as a document or an array.
 */
public class JsonEditorException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonEditorException(String message, Throwable cause) {
        super(message, cause);
    }
}
