package t3.utils.importexport;

/**
 * A failure to open, write or close the source or target of an export.
 */
public class ExportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
