package t3.utils.shellsetup;

/**
 * Thrown when no shell executable can be used for a connection, for example because the
 * configured one is missing.
 */
public class ShellUnavailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public ShellUnavailableException(String message) {
        super(message);
    }
}
