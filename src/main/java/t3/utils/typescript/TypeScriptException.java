package t3.utils.typescript;

/**
 * Thrown when the TypeScript engine fails to compute a result, such as completion proposals.
 */
public class TypeScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public TypeScriptException(String message) {
        super(message);
    }

    public TypeScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
