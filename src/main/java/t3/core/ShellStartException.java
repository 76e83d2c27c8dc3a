package t3.core;

/**
 * The shell executable of an IntelliShell could not be started.
 */
public class ShellStartException extends Exception {
    private static final long serialVersionUID = 1L;

    public ShellStartException(String message) {
        super(message);
    }

    public ShellStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
